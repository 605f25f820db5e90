package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Every field has a default, so an empty JSON object gives an enabled entry with empty strings.
 */
@JsonClass(generateAdapter = true)
data class SupportDto(
    val enabled: Boolean = true,
    val qr: String = "",
    val text: String = "",
    val qr_image: String = ""
)
