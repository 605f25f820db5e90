package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Every field defaults to null and is a String, so any subset of keys parses and numbers must
 * arrive as JSON strings.
 */
@JsonClass(generateAdapter = true)
data class XtVodStream(
    val num: String? = null,
    val name: String? = null,
    val stream_id: String? = null,
    val stream_icon: String? = null,
    val rating: String? = null,
    val category_id: String? = null,
    val container_extension: String? = null,
    val added: String? = null
)
