package com.velvolin.iptv.ui

import android.content.Context
import com.velvolin.iptv.core.PlaylistResp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

// Fetches the playlist with a 6-second timeout; a timeout or any failure yields null, while the
// caller's own cancellation goes on to it.
suspend fun fetchPlaylistWithTimeout(activity: Context): Response<PlaylistResp>? =
    runCatching {
        // withTimeoutOrNull returns null after 6000 ms instead of throwing, and runCatching turns
        // any other exception but cancellation into null.
        withTimeoutOrNull(6000L) {
            fetchPlaylist(activity)
        }
    }.onFailure { if (it is CancellationException) throw it }.getOrNull()

// Busca a playlist com timeout de 6s; devolve null em falha ou timeout.
internal suspend fun SplashActivity.fetchPlaylistWithTimeout(
    id: String, keyCandidate: String
): Response<PlaylistResp>? {
    // runCatching swallows any network or parse exception, so callers see null for both failure
    // and the 6000 ms timeout; cancellation is rethrown.
    return runCatching {
        withTimeoutOrNull(6000L) {
            fetchPlaylist(id, keyCandidate)
        }
    }.onFailure { if (it is CancellationException) throw it }.getOrNull()
}
