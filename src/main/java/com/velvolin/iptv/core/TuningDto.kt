package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/** Playback tuning values; every field is optional. */
@JsonClass(generateAdapter = true)
data class TuningDto(
    val buffer_ms: Int? = null,
    val live_offset_ms: Int? = null,
    val epg_offset_min: Int? = null,
    val stream_format: String? = null,
    val decoder: String? = null
)
