package com.velvolin.iptv.core

import android.content.Context
import com.squareup.moshi.JsonClass
import okio.buffer
import okio.sink
import okio.source
import java.io.File

/**
 * On-disk catalog snapshots, one JSON file per section and account key under
 * AppPaths.catalogDir. Unreadable files read as null.
 */
object CatalogStore {
    @JsonClass(generateAdapter = true)
    data class LiveSnapshot(val savedAt: Long, val cats: List<Catalog.Category>, val chans: List<Catalog.Channel>)

    @JsonClass(generateAdapter = true)
    data class VodSnapshot(val savedAt: Long, val cats: List<Catalog.Category>, val movies: List<Catalog.Movie>)

    @JsonClass(generateAdapter = true)
    data class SeriesSnapshot(val savedAt: Long, val cats: List<Catalog.Category>, val shows: List<Catalog.Show>)

    /**
     * E.g. key "k" with LiveSnapshot gives "k-LiveSnapshot.json"; renaming a snapshot class
     * orphans its old files.
     */
    private fun file(ctx: Context, key: String, type: Class<*>) =
        File(AppPaths.catalogDir(ctx), "$key-${type.simpleName}.json")

    fun has(ctx: Context, key: String, type: Class<*>): Boolean = file(ctx, key, type).isFile

    /**
     * Read and parse errors, and a JSON null, all read as null.
     */
    fun <T : Any> load(ctx: Context, key: String, type: Class<T>): T? = runCatching {
        val f = file(ctx, key, type)
        if (!f.isFile) null else f.source().buffer().use { Net.moshi.adapter(type).fromJson(it) }
    }.getOrNull()

    /** Written to a temp file first and renamed, so a reader never sees half a snapshot. */
    fun save(ctx: Context, key: String, snap: Any) {
        // The file name comes from the class, so only the snapshot classes can be loaded back.
        val f = file(ctx, key, snap.javaClass)
        f.parentFile?.mkdirs()
        val tmp = File(f.path + ".tmp")
        tmp.sink().buffer().use { Net.moshi.adapter(snap.javaClass).toJson(it, snap) }
        // If the rename fails the temp file is dropped and the previous snapshot stays.
        if (!tmp.renameTo(f)) tmp.delete()
    }
}
