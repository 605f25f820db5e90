package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Every field is nullable and defaults to null, so an object missing any key still parses; a blank
 * object gives all nulls.
 */
@JsonClass(generateAdapter = true)
data class XtSeries(
    val num: String? = null,
    val name: String? = null,
    val series_id: String? = null,
    val cover: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    val rating: String? = null,
    val category_id: String? = null,
    val last_modified: String? = null,
    val releaseDate: String? = null
)
