package com.velvolin.iptv.ui

import android.content.Context
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.Net
import com.velvolin.iptv.core.PlaylistResp
import retrofit2.Response

/**
 * Single playlist request for this device; errors are propagated to the caller.
 */
suspend fun fetchPlaylist(activity: Context): Response<PlaylistResp> =
    Net.device.playlist(Device.id(activity), Device.activationKey(activity))

// The panel's playlist for the given device id and key.
internal suspend fun SplashActivity.fetchPlaylist(id: String, key: String): Response<PlaylistResp> =
    Net.device.playlist(id, key)
