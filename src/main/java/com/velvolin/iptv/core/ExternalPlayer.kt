package com.velvolin.iptv.core

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Launch an installed external player instead of the in-app one. */
object ExternalPlayer {
    private const val MX_PRO = "com.mxtech.videoplayer.pro"
    private const val MX_FREE = "com.mxtech.videoplayer.ad"
    private const val VLC = "org.videolan.vlc"

    fun isConfigured(ctx: Context): Boolean =
        Prefs.externalPlayer(ctx) != "internal"

    fun launch(ctx: Context, url: String, title: String): Boolean {
        val pref = Prefs.externalPlayer(ctx)
        // Any value other than "vlc" or "mx" tries every known player in order, VLC first.
        val pkgs = when (pref) {
            "vlc" -> listOf(VLC)
            "mx" -> listOf(MX_PRO, MX_FREE)
            else -> listOf(VLC, MX_PRO, MX_FREE)
        }
        for (pkg in pkgs) {
            val i = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(Uri.parse(url), "video/*")
                setPackage(pkg)
                putExtra("title", title)
                // Needed when ctx is not an Activity, otherwise startActivity throws.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // A missing package throws, so failure moves on to the next candidate; false only when
            // none started.
            if (runCatching { ctx.startActivity(i) }.isSuccess) return true
        }
        return false
    }
}
