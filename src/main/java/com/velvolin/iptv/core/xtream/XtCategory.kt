package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonClass

/**
 * Every field is a nullable String with a null default, so a missing key and an explicit null give
 * the same result.
 */
@JsonClass(generateAdapter = true)
data class XtCategory(
    val category_id: String? = null,
    val category_name: String? = null
)
