package com.velvolin.iptv.ui

import com.velvolin.iptv.core.PlaylistResp
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

// Busca a playlist com timeout de 6s; devolve null em falha ou timeout.
internal suspend fun SplashActivity.fetchPlaylistWithTimeout(
    id: String, keyCandidate: String
): Response<PlaylistResp>? {
    // runCatching swallows any network or parse exception, so callers see null for both failure
    // and the 6000 ms timeout.
    return runCatching {
        withTimeoutOrNull(6000L) {
            fetchPlaylist(id, keyCandidate)
        }
    }.getOrNull()
}
