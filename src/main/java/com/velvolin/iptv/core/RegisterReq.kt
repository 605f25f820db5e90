package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Field names use snake_case so the generated adapter matches the JSON keys without renaming;
 * nullable fields default to null.
 */
@JsonClass(generateAdapter = true)
data class RegisterReq(
    val device_id: String, val key: String, val model: String?, val platform: String?, val app: String?,
    val expires_at: Long? = null,
    val host: String? = null,
    val room: String? = null
)
