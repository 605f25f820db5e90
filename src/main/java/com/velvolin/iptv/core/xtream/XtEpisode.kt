package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Ids and numbers are held as strings, matching the lenient string reading used for these
 * payloads.
 */
@JsonClass(generateAdapter = true)
data class XtEpisode(
    val id: String? = null,
    val episode_num: String? = null,
    val season: String? = null,
    val title: String? = null,
    val container_extension: String? = null
)
