package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Every field defaults to null, so an empty object or a missing user_info parses without error.
 */
@JsonClass(generateAdapter = true)
data class XtUserInfoResp(
    val user_info: XtUserInfo? = null
)
