package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Provider hosts the panel knows, each labelled with its provider; provider_id is the provider of
 * this device's playlist when the panel knows it.
 */
@JsonClass(generateAdapter = true)
data class HostsResp(
    val provider_id: String? = null,
    val hosts: List<ProviderHostPolicy.Host> = emptyList(),
)
