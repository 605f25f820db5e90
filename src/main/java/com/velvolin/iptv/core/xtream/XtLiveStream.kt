package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/** Single live channel entry. */
@JsonClass(generateAdapter = true)
data class XtLiveStream(
    val num: String? = null,
    val name: String? = null,
    val stream_id: String? = null,
    val stream_icon: String? = null,
    val epg_channel_id: String? = null,
    val category_id: String? = null,
    val tv_archive: String? = null,
    val tv_archive_duration: String? = null
)
