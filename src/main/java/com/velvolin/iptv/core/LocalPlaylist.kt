package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/** A locally saved IPTV provider. */
@JsonClass(generateAdapter = true)
data class LocalPlaylist(
    val id: String,
    val name: String,
    val type: String,
    val host: String? = null,
    val username: String? = null,
    val password: String? = null,
    val url: String? = null,
    val expiresAt: String? = null
)
