package com.velvolin.iptv.core

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.UUID

object Playlists {
    private const val PREFS = "trex_library"
    private const val KEY_LIST = "list"
    private val moshi = Moshi.Builder().build()
    private val type = Types.newParameterizedType(List::class.java, LocalPlaylist::class.java)
    private val adapter = moshi.adapter<List<LocalPlaylist>>(type)

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun all(ctx: Context): List<LocalPlaylist> {
        val raw = prefs(ctx).getString(KEY_LIST, null) ?: return emptyList()
        // Unparseable JSON reads as an empty list, and the next save then overwrites the stored
        // value.
        return runCatching { adapter.fromJson(raw) }.getOrNull().orEmpty()
    }

    fun has(ctx: Context): Boolean = all(ctx).isNotEmpty()

    private fun save(ctx: Context, list: List<LocalPlaylist>) {
        prefs(ctx).edit().putString(KEY_LIST, adapter.toJson(list)).apply()
    }

    /** Inserta (o actualiza si coincide host+usuario / url) y devuelve la playlist con id. */
    fun add(ctx: Context, p: LocalPlaylist): LocalPlaylist {
        val list = all(ctx).toMutableList()
        val idx = list.indexOfFirst { sig(it) == sig(p) }
        return if (idx >= 0) {
            // On a match the stored id is kept and every other field comes from p, so callers
            // holding the old id stay valid.
            val updated = p.copy(id = list[idx].id)
            list[idx] = updated
            save(ctx, list); updated
        } else {
            val withId = p.copy(id = p.id.ifBlank { UUID.randomUUID().toString() })
            list.add(withId)
            save(ctx, list); withId
        }
    }

    /** dto -> LocalPlaylist (persistente, con expiración) y lo agrega. */
    fun addFromDto(ctx: Context, dto: PlaylistDto, expiresAt: String?): LocalPlaylist {
        // An empty id makes add assign a random UUID when no signature matches.
        val p = LocalPlaylist(
            id = "",
            name = dto.name ?: "Playlist",
            type = dto.type,
            host = dto.host, username = dto.username, password = dto.password,
            url = dto.url, expiresAt = expiresAt
        )
        return add(ctx, p)
    }

    fun remove(ctx: Context, id: String) {
        save(ctx, all(ctx).filter { it.id != id })
    }

    fun clear(ctx: Context) {
        prefs(ctx).edit().remove(KEY_LIST).apply()
    }

    fun update(ctx: Context, p: LocalPlaylist) {
        val list = all(ctx).toMutableList()
        val idx = list.indexOfFirst { it.id == p.id }
        // If the id is not found, this falls back to add, which may still replace an entry with
        // the same signature.
        if (idx >= 0) { list[idx] = p; save(ctx, list) } else add(ctx, p)
    }

    /** Activa la playlist: escribe la sesión actual. */
    fun activate(ctx: Context, p: LocalPlaylist) {
        val dto = PlaylistDto(type = p.type, name = p.name, host = p.host,
            username = p.username, password = p.password, url = p.url)
        PlaylistStore.save(ctx, dto, p.expiresAt)
    }

    /** true si la playlist es la activa actualmente. */
    fun isActive(ctx: Context, p: LocalPlaylist): Boolean {
        val s = PlaylistStore.get(ctx) ?: return false
        if (s.type != p.type) return false
        // A blank url or username is never reported as active. For non-m3u types the host is not
        // compared.
        return if (p.type == "m3u") !p.url.isNullOrBlank() && p.url == s.url
        else !p.username.isNullOrBlank() && p.username == s.username
    }

    /**
     * Dedup key: m3u playlists match by url alone, others by host and username. A null field is
     * interpolated as the text "null", so two entries with null urls count as the same playlist.
     */
    private fun sig(p: LocalPlaylist) =
        if (p.type == "m3u") "m3u:${p.url}" else "xt:${p.host}|${p.username}"
}
