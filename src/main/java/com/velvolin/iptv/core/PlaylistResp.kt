package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Only status is required; expires_at, playlist and message default to null.
 */
@JsonClass(generateAdapter = true)
data class PlaylistResp(
    val status: String,
    val expires_at: String? = null,
    val playlist: PlaylistDto? = null,
    val message: String? = null
)
