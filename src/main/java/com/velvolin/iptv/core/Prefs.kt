package com.velvolin.iptv.core

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateFormat

object Prefs {
    private const val PREFS = "trex_prefs"
    private fun sp(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A blank stored room reads as null, so callers see "no room" rather than an empty string.
     */
    fun roomNumber(ctx: Context): String? = sp(ctx).getString("hotel_room", null)?.takeIf { it.isNotBlank() }
    /**
     * The value is trimmed before storing; a whitespace-only value is then blank and roomNumber
     * returns null for it.
     */
    fun setRoomNumber(ctx: Context, v: String) { sp(ctx).edit().putString("hotel_room", v.trim()).apply() }
    /** Forget the registered room. */
    fun clearRoom(ctx: Context) { sp(ctx).edit().remove("hotel_room").apply() }

    // "system" follows the box, or a language tag.
    fun language(ctx: Context): String = sp(ctx).getString("language", "system") ?: "system"
    fun setLanguage(ctx: Context, v: String) { sp(ctx).edit().putString("language", v).apply() }

    // Time format: default follows the box's setting, but the user can force 12/24.
    fun is24h(ctx: Context): Boolean =
        when (sp(ctx).getString("time_format", null)) {
            "24" -> true
            // No stored choice follows the device setting; any stored value other than "24"
            // (normally "12") means 12-hour.
            null -> DateFormat.is24HourFormat(ctx)
            else -> false
        }
    fun setTimeFormat(ctx: Context, h24: Boolean) { sp(ctx).edit().putString("time_format", if (h24) "24" else "12").apply() }

    // One-time migration: a stored "ts" stream format becomes "auto". Runs once, gated by a flag,
    // so any later change the user makes sticks.
    fun migrateStreamFormatToAuto(ctx: Context) {
        val s = sp(ctx)
        if (s.getBoolean("fmt_auto_migrated", false)) return
        // The flag is written in the same edit as the format change, so the two land together and
        // a user's later "ts" is never rewritten again.
        val e = s.edit().putBoolean("fmt_auto_migrated", true)
        if (s.getString("stream_format", null) == "ts") e.putString("stream_format", "auto")
        e.apply()
    }

    // User stream format, used when the server doesn't specify one. Default "auto".
    fun streamFormat(ctx: Context): String = sp(ctx).getString("stream_format", "auto") ?: "auto"
    fun setStreamFormat(ctx: Context, v: String) { sp(ctx).edit().putString("stream_format", v).apply() }

    // Live-TV channel sort ("default" = provider order).
    fun liveSort(ctx: Context): String = sp(ctx).getString("live_sort", "default") ?: "default"
    fun setLiveSort(ctx: Context, v: String) { sp(ctx).edit().putString("live_sort", v).apply() }

    // "grid" = poster cards (default) | "list" = one card per row.
    fun layout(ctx: Context): String = sp(ctx).getString("layout", "grid") ?: "grid"
    fun setLayout(ctx: Context, v: String) { sp(ctx).edit().putString("layout", v).apply() }

    // Local home theme, 0..4. -1 = not set: falls back to the server's srv_home_style, else theme 4.
    fun homeStyle(ctx: Context): Int = sp(ctx).getInt("home_style", -1).let { if (it >= 0) it else {
        // An out-of-range server value (e.g. 7) is ignored like -1, so the result is always 0..4
        // when the local value is unset; a local value is returned without a range check.
        val s = sp(ctx).getInt("srv_home_style", -1); if (s in 0..4) s else 4 } }
    fun setHomeStyle(ctx: Context, v: Int) { sp(ctx).edit().putInt("home_style", v).apply() }
    /**
     * A null server theme is stored as -1, which homeStyle treats as unset.
     */
    fun setServerTheme(ctx: Context, v: Int?) { sp(ctx).edit().putInt("srv_home_style", v ?: -1).apply() }

    // Dynamic backdrop: a slideshow (slides JSON) or a single fallback (backdrop_url/kind); "" = none.
    fun backdropUrl(ctx: Context): String = sp(ctx).getString("backdrop_url", "") ?: ""
    fun backdropKind(ctx: Context): String = sp(ctx).getString("backdrop_kind", "") ?: ""
    fun backdropSlides(ctx: Context): String = sp(ctx).getString("backdrop_slides", "") ?: ""
    fun setBackdrop(ctx: Context, url: String, kind: String, slidesJson: String = "") {
        // All three backdrop values are replaced together; omitting slidesJson clears any stored
        // slideshow.
        sp(ctx).edit().putString("backdrop_url", url).putString("backdrop_kind", kind).putString("backdrop_slides", slidesJson).apply()
    }

    // Catalog sort ("default" = provider order).
    fun catalogSort(ctx: Context): String = sp(ctx).getString("catalog_sort", "default") ?: "default"
    fun setCatalogSort(ctx: Context, v: String) { sp(ctx).edit().putString("catalog_sort", v).apply() }

    // How many days before the catalog cache is re-downloaded. Default 7.
    fun refreshDays(ctx: Context): Int = sp(ctx).getInt("refresh_days", 7)
    fun setRefreshDays(ctx: Context, d: Int) { sp(ctx).edit().putInt("refresh_days", d).apply() }
    fun catalogSavedAt(ctx: Context): Long = sp(ctx).getLong("catalog_saved_at", 0L)
    // When the host list was last checked. 0 = never checked.
    fun hostCheckedAt(ctx: Context): Long = sp(ctx).getLong("host_checked_at", 0L)
    fun setHostCheckedAt(ctx: Context, t: Long) { sp(ctx).edit().putLong("host_checked_at", t).apply() }
    // The subscription expiry (epoch ms) last stored. 0 = none yet.
    fun lastExpiryMs(ctx: Context): Long = sp(ctx).getLong("last_expiry_ms", 0L)
    fun setLastExpiryMs(ctx: Context, t: Long) { sp(ctx).edit().putLong("last_expiry_ms", t).apply() }
    fun setCatalogSavedAt(ctx: Context, t: Long) { sp(ctx).edit().putLong("catalog_saved_at", t).apply() }

    // "internal" plays in-app; otherwise an external player package.
    fun externalPlayer(ctx: Context): String = sp(ctx).getString("ext_player", "internal") ?: "internal"
    fun setExternalPlayer(ctx: Context, v: String) { sp(ctx).edit().putString("ext_player", v).apply() }
    // Auto-play toggle. Default ON.
    fun autoPlay(ctx: Context): Boolean = sp(ctx).getBoolean("auto_play", true)
    fun setAutoPlay(ctx: Context, v: Boolean) { sp(ctx).edit().putBoolean("auto_play", v).apply() }
    // "list" layout shows one column; otherwise the caller's grid default.
    fun posterColumns(ctx: Context, gridDefault: Int): Int =
        if (layout(ctx) == "list") 1 else gridDefault

    // Clears both last-live keys in one edit.
    fun clearLastLive(ctx: Context) {
        sp(ctx).edit().remove("last_live_stream").remove("last_live_cat").apply()
    }

    // Subtitle text size. Default "normal".
    fun subtitleSize(ctx: Context): String = sp(ctx).getString("sub_size", "normal") ?: "normal"
    fun setSubtitleSize(ctx: Context, v: String) { sp(ctx).edit().putString("sub_size", v).apply() }

    // Device lock flag. True = the device is blocked.
    fun isDeviceBlocked(ctx: Context): Boolean = sp(ctx).getBoolean("device_blocked", false)
    fun setDeviceBlocked(ctx: Context, v: Boolean) { sp(ctx).edit().putBoolean("device_blocked", v).apply() }

    // Parental lock PIN.
    fun parentalPin(ctx: Context): String? = sp(ctx).getString("parental_pin", null)
    /**
     * A null pin removes the key.
     */
    fun setParentalPin(ctx: Context, pin: String?) { sp(ctx).edit().putString("parental_pin", pin).apply() }
    // Manual EPG time shift (minutes).
    fun epgOffsetMin(ctx: Context): Int = sp(ctx).getInt("epg_offset_min", 0)
    fun setEpgOffsetMin(ctx: Context, v: Int) { sp(ctx).edit().putInt("epg_offset_min", v).apply() }
    // Server playback defaults. null = unset (stored as Int.MIN_VALUE; the getters below fall back).
    fun setServerTuning(ctx: Context, bufferMs: Int?, liveOffsetMs: Int?, epgOffsetMin: Int?, streamFormat: String?, decoder: String?) {
        // A null argument stores Int.MIN_VALUE for ints and removes the key for strings, so every
        // call overwrites all five server values.
        sp(ctx).edit().putInt("srv_buffer_ms", bufferMs ?: Int.MIN_VALUE).putInt("srv_live_offset_ms", liveOffsetMs ?: Int.MIN_VALUE)
            .putInt("srv_epg_offset", epgOffsetMin ?: Int.MIN_VALUE).putString("srv_stream_format", streamFormat).putString("srv_decoder", decoder).apply()
    }
    // Resolved live buffer (ms) = server value within 100..10000 else 300.
    fun bufferMs(ctx: Context): Int {
        // Int.MIN_VALUE marks "unset"; a stored value outside 100..10000 is treated the same as
        // unset, so e.g. 50 or 20000 both resolve to 300.
        val srv = sp(ctx).getInt("srv_buffer_ms", Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE }?.takeIf { it in 100..10000 }
        return srv ?: 300
    }
    fun liveOffsetMs(ctx: Context): Long {
        // Same unset/range rule as bufferMs: only 1000..60000 is accepted, anything else
        // (including a missing key) gives 10000 ms.
        val srv = sp(ctx).getInt("srv_live_offset_ms", Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE }?.takeIf { it in 1000..60000 }
        return (srv ?: 10_000).toLong()
    }
    // Resolved EPG shift (min) = server srv_epg_offset else the manual value.
    fun effEpgOffsetMin(ctx: Context): Int = sp(ctx).getInt("srv_epg_offset", Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE } ?: epgOffsetMin(ctx)
    // Resolved stream format = server format else the user's format.
    fun effStreamFormat(ctx: Context): String = sp(ctx).getString("srv_stream_format", null)?.takeIf { it.isNotBlank() } ?: streamFormat(ctx)
    // Decoder: the user's choice (user_decoder) wins, else the server's srv_decoder, else "auto".
    fun userDecoder(ctx: Context): String? = sp(ctx).getString("user_decoder", null)?.takeIf { it.isNotBlank() }
    /**
     * A null value removes the key, letting effDecoder fall back to the server decoder.
     */
    fun setUserDecoder(ctx: Context, v: String?) { sp(ctx).edit().putString("user_decoder", v).apply() }
    /**
     * Blank strings at either level are skipped, so an empty user or server decoder falls through
     * to the next source.
     */
    fun effDecoder(ctx: Context): String = userDecoder(ctx) ?: sp(ctx).getString("srv_decoder", null)?.takeIf { it.isNotBlank() } ?: "auto"
    fun lastLiveStreamId(ctx: Context): String? = sp(ctx).getString("last_live_stream", null)
    fun lastLiveCategoryId(ctx: Context): String? = sp(ctx).getString("last_live_cat", null)
    fun setLastLive(ctx: Context, streamId: String, categoryId: String) {
        // Both ids are written in one edit so they are never stored out of step.
        sp(ctx).edit().putString("last_live_stream", streamId).putString("last_live_cat", categoryId).apply()
    }

    // Parental PIN reset code; a blank code is stored as absent.
    fun parentalResetCode(ctx: Context): String? = sp(ctx).getString("parental_reset", null)
    /**
     * Passing null or a blank code removes the key, so parentalResetCode returns null rather than
     * "".
     */
    fun setParentalResetCode(ctx: Context, code: String?) { sp(ctx).edit().putString("parental_reset", code?.takeIf { it.isNotBlank() }).apply() }

    // Support panel: `on` gates whether the panel appears; QR, text and image are stored regardless.
    fun supportEnabled(ctx: Context): Boolean = sp(ctx).getBoolean("support_on", true)
    fun supportQr(ctx: Context): String = sp(ctx).getString("support_qr", "") ?: ""
    fun supportText(ctx: Context): String = sp(ctx).getString("support_text", "") ?: ""
    fun supportImage(ctx: Context): String = sp(ctx).getString("support_img", "") ?: ""
    fun setSupport(ctx: Context, enabled: Boolean, qr: String, text: String, image: String = "") {
        // Omitting image stores "", clearing any previously stored image.
        sp(ctx).edit().putBoolean("support_on", enabled).putString("support_qr", qr).putString("support_text", text)
            .putString("support_img", image).apply()
    }

    // VPN: `warp_on` toggles the tunnel; `warp_cfg` is the stored config.
    fun warpEnabled(ctx: Context): Boolean = sp(ctx).getBoolean("warp_on", false)
    fun setWarpEnabled(ctx: Context, v: Boolean) { sp(ctx).edit().putBoolean("warp_on", v).apply() }
    fun warpConfig(ctx: Context): String? = sp(ctx).getString("warp_cfg", null)
    fun setWarpConfig(ctx: Context, v: String?) { sp(ctx).edit().putString("warp_cfg", v).apply() }

    // EPG host and optional separate EPG URL.
    fun epgHost(ctx: Context): String? = sp(ctx).getString("epg_host", null)
    fun setEpgHost(ctx: Context, host: String?) { sp(ctx).edit().putString("epg_host", host).apply() }
    fun epgUrl(ctx: Context): String? = sp(ctx).getString("epg_url", null)
    fun setEpgUrl(ctx: Context, url: String?) { sp(ctx).edit().putString("epg_url", url).apply() }

    // Server-notification seen-tracking: id + how many times it was shown.
    fun notifSeenCount(ctx: Context, id: Int): Int = if (sp(ctx).getInt("notif_id", -1) == id) sp(ctx).getInt("notif_count", 0) else 0
    fun notifMarkShown(ctx: Context, id: Int) {
        // A new id restarts the count at 1; showing the same id again increments it. Only one
        // notification id is tracked at a time.
        val c = if (sp(ctx).getInt("notif_id", -1) == id) sp(ctx).getInt("notif_count", 0) else 0
        sp(ctx).edit().putInt("notif_id", id).putInt("notif_count", c + 1).apply()
    }

    /** Per-section "hidden category" store. */
    fun hidden(ctx: Context, section: String): Set<String> =
        sp(ctx).getStringSet("hidden_$section", emptySet()) ?: emptySet()
    fun setHidden(ctx: Context, section: String, ids: Set<String>) {
        // Stores the given set as is; an empty set keeps the key with no hidden ids.
        sp(ctx).edit().putStringSet("hidden_$section", ids).apply()
    }
    /** Per-section LOCKED-category ids. */
    fun parentalCats(ctx: Context, section: String): Set<String> =
        sp(ctx).getStringSet("parental_$section", emptySet()) ?: emptySet()
    fun setParentalCats(ctx: Context, section: String, ids: Set<String>) {
        sp(ctx).edit().putStringSet("parental_$section", ids).apply()
    }
    /** Toggle a category lock; returns the NEW locked state. */
    fun toggleParentalCat(ctx: Context, section: String, id: String): Boolean {
        // toMutableSet() copies the stored set, so the cached SharedPreferences instance is never
        // mutated; mutating it directly can leave the change unsaved.
        val s = parentalCats(ctx, section).toMutableSet()
        val locked: Boolean
        if (id in s) { s.remove(id); locked = false } else { s.add(id); locked = true }
        // The returned value is the state after the toggle: true means the id is now locked.
        setParentalCats(ctx, section, s); return locked
    }
    // Per-item lock: one StringSet of item keys.
    fun isItemLocked(ctx: Context, key: String): Boolean =
        (sp(ctx).getStringSet("parental_items", emptySet()) ?: emptySet()).contains(key)
    fun toggleItemLock(ctx: Context, key: String): Boolean {
        // Copies the stored set before editing; the set returned by getStringSet must not be
        // modified in place, and writing the same instance back may not be persisted.
        val s = (sp(ctx).getStringSet("parental_items", emptySet()) ?: emptySet()).toMutableSet()
        val locked: Boolean
        if (key in s) { s.remove(key); locked = false } else { s.add(key); locked = true }
        // Returns true when the key was just added, i.e. the item is now locked.
        sp(ctx).edit().putStringSet("parental_items", s).apply()
        return locked
    }
}
