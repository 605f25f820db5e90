package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Every property defaults to null, so a payload missing any field still decodes; backdrop_path is
 * the only list-valued field.
 */
@JsonClass(generateAdapter = true)
data class XtSeriesMeta(
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: String? = null,
    val cover: String? = null,
    val backdrop_path: List<String>? = null,
    val youtube_trailer: String? = null
)
