package com.velvolin.iptv.ui

import android.content.Context
import android.content.Intent
import com.velvolin.iptv.core.BrandMedia
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Playlists

object PlaylistRecovery {
    const val EXTRA_LOAD_FAILED = "playlist_load_failed"

    fun enabled(context: Context): Boolean = BrandMedia.isTrex(context)

    fun intent(context: Context): Intent {
        // Re-adds the stored playlist only when no playlist is active, so an existing active entry
        // is never duplicated or replaced.
        PlaylistStore.get(context)
            ?.takeIf { Playlists.all(context).none { playlist -> Playlists.isActive(context, playlist) } }
            ?.let { Playlists.addFromDto(context, it, null) }

        // CLEAR_TOP with SINGLE_TOP reuses a running PlaylistsActivity instead of stacking a
        // second copy.
        return Intent(context, PlaylistsActivity::class.java)
            .putExtra(EXTRA_LOAD_FAILED, true)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
