package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Both fields are nullable with null defaults, so either object may be absent from the response.
 */
@JsonClass(generateAdapter = true)
data class XtVodInfoResp(
    val info: XtVodMeta? = null,
    val movie_data: XtMovieData? = null
)
