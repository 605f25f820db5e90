package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * All fields nullable with null defaults; max_connections and active_cons are strings, auth is an
 * Int.
 */
@JsonClass(generateAdapter = true)
data class XtUserInfo(
    val exp_date: String? = null,
    val status: String? = null,
    val auth: Int? = null,
    val max_connections: String? = null,
    val active_cons: String? = null
)
