package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Both parts may be absent, so callers must handle null episodes and null info.
 */
@JsonClass(generateAdapter = true)
data class XtSeriesInfo(
    val episodes: Map<String, List<XtEpisode>>? = null,
    val info: XtSeriesMeta? = null
)
