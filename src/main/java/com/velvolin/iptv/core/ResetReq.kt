package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * There are no defaults, so both fields must be in the JSON.
 */
@JsonClass(generateAdapter = true)
data class ResetReq(
    val device_id: String,
    val key: String
)
