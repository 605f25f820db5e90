package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Field names are snake_case to match the server's JSON keys directly; playing is optional and
 * speed_kbps defaults to 0.
 */
@JsonClass(generateAdapter = true)
data class HeartbeatReq(
    val device_id: String,
    val key: String,
    val playing: String? = null,
    val speed_kbps: Int = 0
)
