package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Null when epg_listings is absent or JSON null, not an empty list.
 */
@JsonClass(generateAdapter = true)
data class XtShortEpg(
    val epg_listings: List<XtEpgItem>? = null
)
