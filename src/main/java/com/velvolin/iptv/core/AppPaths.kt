package com.velvolin.iptv.core

import android.content.Context
import java.io.File

/** Where the app keeps its caches on disk. */
object AppPaths {
    /** CatalogStore's snapshots. */
    fun catalogDir(ctx: Context): File = File(ctx.filesDir, "catalog")

    /** Coil's default disk cache, which holds the channel logos and posters. */
    private fun logoDir(ctx: Context): File = File(ctx.cacheDir, "image_cache")

    /**
     * Clears the whole image cache directory.
     */
    fun wipeLogoCache(ctx: Context) {
        logoDir(ctx).deleteRecursively()
    }

    /**
     * Removes the snapshots of every account, not only the active one.
     */
    fun wipeCatalogCache(ctx: Context) {
        catalogDir(ctx).deleteRecursively()
    }
}
