package com.velvolin.iptv.core

import com.squareup.moshi.JsonClass

/**
 * Every field is nullable with a null default, so any subset of keys, or an empty object, still
 * parses.
 */
@JsonClass(generateAdapter = true)
data class ConfigResp(val footer: String? = null, val notification: NotifDto? = null,
                      val app: AppDto? = null, val brand: BrandDto? = null,
                      val support: SupportDto? = null, val backdrop: BackdropDto? = null,
                      val parental_reset: String? = null, val tuning: TuningDto? = null,
                      val theme: Int? = null)
