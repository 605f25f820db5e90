package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * App update offered by the panel; every field has a default, so a partial object still parses.
 */
@JsonClass(generateAdapter = true)
data class AppDto(
    val code: Int = 0,
    val url: String = "",
    val name: String = "",
    val notes: String = "",
    val force: Boolean = false,
    val auto: Boolean = false,
)
