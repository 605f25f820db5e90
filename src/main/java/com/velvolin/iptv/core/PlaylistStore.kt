package com.velvolin.iptv.core

import android.content.Context

/**
 * Holds one playlist at a time in private shared preferences.
 */
object PlaylistStore {
    private const val PREFS = "trex_playlist"

    /**
     * apply() writes asynchronously, so a reader in another process may briefly see the old
     * values. Putting null for a key removes that key.
     */
    fun save(ctx: Context, p: PlaylistDto, expiresAt: String?) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("type",       p.type)
            .putString("name",       p.name)
            .putString("host",       p.host)
            .putString("username",   p.username)
            .putString("password",   p.password)
            .putString("url",        p.url)
            .putString("expires_at", expiresAt)
            .apply()
    }

    /**
     * Presence of type marks a saved playlist, matching get, which returns null without it.
     */
    fun has(ctx: Context): Boolean = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .contains("type")

    fun get(ctx: Context): PlaylistDto? {
        val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val type = sp.getString("type", null) ?: return null
        return PlaylistDto(
            type     = type,
            name     = sp.getString("name", null),
            host     = sp.getString("host", null),
            username = sp.getString("username", null),
            password = sp.getString("password", null),
            url      = sp.getString("url", null)
        )
    }

    /**
     * Falls back to "Playlist" when no name was stored.
     */
    fun name(ctx: Context): String =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("name", "Playlist") ?: "Playlist"

    fun expiresAt(ctx: Context): String? =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("expires_at", null)

    /**
     * Removes every key in this file, including expires_at.
     */
    fun clear(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
