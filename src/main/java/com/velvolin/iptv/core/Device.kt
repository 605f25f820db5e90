package com.velvolin.iptv.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

/** Persistent device identity. */
object Device {
    private const val PREFS = "trex_device"
    private const val KEY_ID = "device_id"
    private const val KEY_ACTIVATION = "activation_key"
    // Known-bad ANDROID_ID value; never used as a seed.
    private const val BAD_ANDROID_ID = "9774d56d682e549c"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Stable MAC-style id, e.g. 00:11:A2:3F:9C:7B. */
    fun id(ctx: Context): String {
        // A stored id is returned as-is, so the id never changes once written, even if ANDROID_ID
        // later does.
        prefs(ctx).getString(KEY_ID, null)?.let { return it }
        val raw = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        // Missing, blank or known-bad ANDROID_ID falls back to a random UUID with dashes removed;
        // that id is then stable only through the stored preference.
        val seed = if (raw.isNullOrBlank() || raw == BAD_ANDROID_ID) UUID.randomUUID().toString().replace("-", "") else raw
        val clean = seed.filter { it.isLetterOrDigit() }
        // Short seeds are right-padded with '0' and long ones cut, so the result is always 12
        // uppercase characters, e.g. "abc" becomes "ABC000000000".
        val twelve = clean.padEnd(12, '0').take(12).uppercase()
        val mac = twelve.chunked(2).joinToString(":")
        prefs(ctx).edit().putString(KEY_ID, mac).apply()
        return mac
    }

    /** Local fallback activation key (usable immediately; may be replaced by the server's). */
    fun activationKey(ctx: Context): String {
        prefs(ctx).getString(KEY_ACTIVATION, null)?.let { return it }
        // Local fallback used until a server key is adopted (adoptKey).
        // Derived deterministically from the device id via SHA-256, so it is
        // stable per device.
        val id = id(ctx)
        val md = MessageDigest.getInstance("SHA-256")
        val bytes = md.digest(id.toByteArray(Charsets.UTF_8))
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        // Each of the first six digest bytes is read unsigned (0..255) and taken modulo 32; since
        // 256 is a multiple of 32, every letter is equally likely.
        val key = (0 until 6).map { alphabet[bytes[it].toInt().and(0xFF) % alphabet.length] }.joinToString("")
        prefs(ctx).edit().putString(KEY_ACTIVATION, key).apply()
        return key
    }

    /** Name shown on the panel: the user-set device name where the system has one, else the model. */
    fun name(ctx: Context): String =
        Settings.Global.getString(ctx.contentResolver, Settings.Global.DEVICE_NAME)?.takeIf { it.isNotBlank() } ?: Build.MODEL

    /** Adopt the activation key returned by the server. */
    fun adoptKey(ctx: Context, serverKey: String?) {
        val k = serverKey?.trim()?.uppercase() ?: return
        // Null, blank or unchanged keys write nothing; comparing against activationKey may first
        // store the local key.
        if (k.isEmpty() || k == activationKey(ctx)) return
        prefs(ctx).edit().putString(KEY_ACTIVATION, k).apply()
    }
}
