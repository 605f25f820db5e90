package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Every field has a default, so any key may be absent from the JSON.
 */
@JsonClass(generateAdapter = true)
data class BackdropSlide(
    val url: String = "",
    val kind: String = "",
    val duration: Int = 0,
)
