package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Admin notification (text and/or image), shown up to max_views times.
 */
@JsonClass(generateAdapter = true)
data class NotifDto(
    val id: Int = 0,
    val message: String? = null,
    val image: String = "",
    val max_views: Int = 1,
)
