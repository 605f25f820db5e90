package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Moshi code generation produces XtMovieDataJsonAdapter from this class.
 */
@JsonClass(generateAdapter = true)
data class XtMovieData(
    val name: String? = null,
    val container_extension: String? = null
)
