package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Each field has a default, so an empty JSON object decodes to pending, false and null.
 */
@JsonClass(generateAdapter = true)
data class RegisterResp(
    val status: String = "pending",
    val has_playlist: Boolean = false,
    val key: String? = null
)
