package com.velvolin.iptv.ui

import android.content.Context
import com.velvolin.iptv.core.ConfigResp
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.Net

/**
 * Raw config body, or null if the request fails or has no body.
 */
suspend fun fetchRemoteConfig(activity: Context): ConfigResp? =
    runCatching { Net.device.config(Device.id(activity), Device.activationKey(activity)) }
        .getOrNull()
        ?.body()
