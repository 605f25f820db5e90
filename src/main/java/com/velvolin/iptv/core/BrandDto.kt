package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Every field defaults to empty, so a partial brand object still parses.
 */
@JsonClass(generateAdapter = true)
data class BrandDto(
    val name: String = "",
    val logo: String = "",
    val accent: String = "",
    val text: String = "",
    val footer: String = "",
)
