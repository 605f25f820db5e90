package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * All values are nullable strings except backdrop_path, so numbers in the JSON for these fields
 * would not be accepted by the string adapters.
 */
@JsonClass(generateAdapter = true)
data class XtVodMeta(
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releasedate: String? = null,
    val rating: String? = null,
    val duration: String? = null,
    val movie_image: String? = null,
    val backdrop_path: List<String>? = null,
    val youtube_trailer: String? = null
)
