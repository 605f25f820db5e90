package com.velvolin.iptv.core

import android.content.Context

import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import com.wireguard.crypto.KeyPair

import java.io.BufferedReader
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/** Routes traffic through a Cloudflare WARP (WireGuard) tunnel. */
object Warp {
    // Cloudflare WARP (WireGuard) endpoint + peer public key.
    private const val ENDPOINT = ""
    private const val PEER_PUB = ""
    private const val REG = "https://api.cloudflareclient.com/v0a2483/reg"

    private val tunnel = WarpTunnel()
    private var cachedBackend: GoBackend? = null
    private fun backend(ctx: Context): GoBackend =
        cachedBackend ?: GoBackend(ctx.applicationContext).also { cachedBackend = it }
    private val http by lazy { OkHttpClient() }

    fun isUp(ctx: Context): Boolean = try {
        backend(ctx).getState(tunnel) == Tunnel.State.UP
    } catch (_: Throwable) { false }

    /** Register a WARP config (cached in Prefs) and bring the tunnel up. */
    suspend fun enable(ctx: Context): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val conf = Prefs.warpConfig(ctx) ?: register().also { Prefs.setWarpConfig(ctx, it) }
            val cfg = Config.parse(BufferedReader(StringReader(conf)))
            backend(ctx).setState(tunnel, Tunnel.State.UP, cfg)
            Prefs.setWarpEnabled(ctx, true)
            Net.resetConnections()
        }
    }

    fun disable(ctx: Context) {
        runCatching { backend(ctx).setState(tunnel, Tunnel.State.DOWN, null) }
        Prefs.setWarpEnabled(ctx, false)
        Net.resetConnections()
    }

    /** Register a WARP account; returns a wg-quick conf. */
    private fun register(): String {
        val kp = KeyPair()
        val tosIso = SimpleDateFormat(
            "", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())
        val payload = JSONObject()
            .put("key", kp.publicKey.toBase64()).put("install_id", "")
            .put("fcm_token", "").put("", tosIso)
            .put("model", "").put("type", "Android").put("locale", "")
        val req = Request.Builder().url(REG)
            .header("CF-Client-Version", "").header("User-Agent", "")
            .post(payload.toString().toRequestBody("application/json".toMediaType())).build()
        val json = http.newCall(req).execute().use { it.body?.string() ?: error("empty WARP registration") }
        val result = JSONObject(json).let { it.optJSONObject("result") ?: it }
        val addrs = result.getJSONObject("config").getJSONObject("interface").getJSONObject("addresses")
        val v4 = addrs.optString("", ""); val v6 = addrs.optString("", "")
        val address = if (v6.isNotBlank()) "$v4/32, $v6/128" else "$v4/32"
        return "[Interface]\nPrivateKey = ${kp.privateKey.toBase64()}\nAddress = $address" +
            ""
    }
}
