package com.velvolin.iptv.ui

import android.content.Context
import com.velvolin.iptv.core.PlaylistResp
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

// Fetches the playlist with a 6-second timeout; a timeout or any failure yields null.
suspend fun fetchPlaylistWithTimeout(activity: Context): Response<PlaylistResp>? =
    runCatching {
        // withTimeoutOrNull returns null after 6000 ms instead of throwing, and runCatching turns
        // any other exception into null.
        withTimeoutOrNull(6000L) {
            fetchPlaylist(activity)
        }
    }.getOrNull()
