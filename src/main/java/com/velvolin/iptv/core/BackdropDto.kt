package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Home backdrop: one image or video, or a list of slides; interval (seconds) applies to slides
 * without their own duration.
 */
@JsonClass(generateAdapter = true)
data class BackdropDto(
    val url: String = "",
    val kind: String = "",
    val slides: List<BackdropSlide> = emptyList(),
    val interval: Int = 8,
)
