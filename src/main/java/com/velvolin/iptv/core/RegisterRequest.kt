package com.velvolin.iptv.core

/**
 * Registration as SplashActivity words it; ApiClient turns it into the panel's RegisterReq.
 * A null device_code registers with this device's own activation key.
 */
data class RegisterRequest(val device_id: String, val device_name: String, val device_code: String? = null)
