package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Timestamps and has_archive stay strings here; any conversion to numbers happens elsewhere.
 */
@JsonClass(generateAdapter = true)
data class XtEpgItem(
    val title: String? = null,
    val description: String? = null,
    val start: String? = null,
    val end: String? = null,
    val start_timestamp: String? = null,
    val stop_timestamp: String? = null,
    val has_archive: String? = null
)
