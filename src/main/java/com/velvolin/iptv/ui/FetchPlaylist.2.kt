package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Net
import com.velvolin.iptv.core.PlaylistResp
import retrofit2.Response

// Bridge: SplashActivity.fetchPlaylist, via Net.device.playlist.
internal suspend fun SplashActivity.fetchPlaylist(id: String, key: String): Response<PlaylistResp> =
    Net.device.playlist(id, key)
