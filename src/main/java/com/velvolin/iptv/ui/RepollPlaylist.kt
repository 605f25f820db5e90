package com.velvolin.iptv.ui

import android.content.Context
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.Net
import com.velvolin.iptv.core.PlaylistResp
import retrofit2.Response

/**
 * fetchPlaylist, except failures are swallowed and reported as null rather
 * than propagated.
 */
suspend fun repollPlaylist(activity: Context): Response<PlaylistResp>? =
    runCatching { Net.device.playlist(Device.id(activity), Device.activationKey(activity)) }.getOrNull()
