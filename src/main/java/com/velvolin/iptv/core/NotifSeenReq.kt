package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifSeenReq(
    val id: Int,
    val device_id: String
)
