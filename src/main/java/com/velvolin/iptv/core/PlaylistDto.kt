package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Only type is required; every other field defaults to null and may be absent from the JSON.
 */
@JsonClass(generateAdapter = true)
data class PlaylistDto(
    val type: String,
    val name: String? = null,
    val host: String? = null,
    val username: String? = null,
    val password: String? = null,
    val url: String? = null
)
