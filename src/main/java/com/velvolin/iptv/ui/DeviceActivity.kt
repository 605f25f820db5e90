package com.velvolin.iptv.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.velvolin.iptv.BuildConfig
import com.velvolin.iptv.R
import com.velvolin.iptv.core.BrandManager
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.Net
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Playlists
import com.velvolin.iptv.core.Qr
import com.velvolin.iptv.core.RegisterReq
import com.velvolin.iptv.databinding.ActivityDeviceBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * "Add playlist" screen: a QR code plus the device's ID and activation key,
 * and meanwhile it keeps polling the server until a playlist is added on the
 * web portal — then it stores it and opens it.
 */
class DeviceActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDeviceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        BrandManager.applyLogo(binding.logo)

        val id = Device.id(this)
        val key = Device.activationKey(this)
        val site = "https://portal.example"
        val addUrl = "$site/add"     // the portal page that takes this device's ID + key
        binding.valId.text = id
        binding.valKey.text = key
        binding.subtitle.text = getString(R.string.scan_hint, addUrl)
        binding.qr.setImageBitmap(Qr.bitmap("$addUrl?key=$key", 512))

        // Already have a playlist? Let them go back to the list instead of being stuck here.
        if (Playlists.has(this)) {
            binding.btnBack.visibility = View.VISIBLE
            binding.btnBack.setOnClickListener { goToPlaylists() }
        }
        // Register the device (with retries) and poll for a playlist added from the portal.
        binding.btnSubmit.setOnClickListener { submitManual(id, key) }
        ensureRegistered(id, key)
        pollForPlaylist(id, key)
    }

    /** Register this device on the server, retrying until it succeeds. */
    private fun ensureRegistered(id: String, key: String) {
        lifecycleScope.launch {
            var attempt = 0
            while (true) {
                val ok = withContext(Dispatchers.IO) {
                    try {
                        Net.device.register(RegisterReq(id, key, Build.MODEL, "", BuildConfig.VERSION_NAME)).isSuccessful
                    } catch (_: Throwable) { false }
                }
                if (ok) return@launch
                attempt++
                delay(if (attempt < 5) 2_000 else 6_000)   // fast retries at first, then back off
            }
        }
    }

    /** Manual login: verify the line credentials, attach the playlist to this
     *  device on the server, then load the device's playlist back and open the
     *  catalog if it matches what was entered. */
    private fun submitManual(id: String, key: String) {
        val u = binding.inUser.text?.toString()?.trim().orEmpty()
        val p = binding.inPass.text?.toString()?.trim().orEmpty()
        val rawName = binding.inName.text?.toString()?.trim().orEmpty()
        val name = rawName.ifEmpty { getString(R.string.my_playlist) }
        val hRaw = binding.inHost.text?.toString()?.trim().orEmpty()
        val host = normalizeHost(hRaw)
        if (u.isEmpty() || p.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_user_pass), Toast.LENGTH_SHORT).show(); return
        }
        binding.btnSubmit.isEnabled = false
        binding.btnSubmit.text = getString(R.string.verifying)
        lifecycleScope.launch {
            // 1) Check the credentials.
            val (chk, verifiedHost) = Catalog.verifyLine(this@DeviceActivity, host, u, p)
            if (chk == Catalog.LineCheck.BAD_CREDENTIALS) {
                binding.btnSubmit.isEnabled = true; binding.btnSubmit.text = getString(R.string.login)
                Toast.makeText(this@DeviceActivity, getString(R.string.bad_credentials), Toast.LENGTH_LONG).show()
                return@launch
            }
            val finalHost = verifiedHost ?: host
            // 2) Attach the playlist to this device on the server.
            runCatching { Net.device.addPlaylist(key, name, "xtream", finalHost, u, p, "1") }
            // 3) Fetch the device's playlist back.
            val resp = runCatching { Net.device.playlist(id, key) }.getOrNull()
            val pr = resp?.body()
            binding.btnSubmit.isEnabled = true; binding.btnSubmit.text = getString(R.string.login)
            when (pr?.status) {
                "active" -> {
                    val dto = pr.playlist
                    if (dto != null) {
                        if (dto.username != u || dto.password != p) {
                            Toast.makeText(this@DeviceActivity, getString(R.string.server_save_failed), Toast.LENGTH_LONG).show(); return@launch
                        }
                        if (finalHost.isNotEmpty() && dto.host?.trimEnd('/') != finalHost.trimEnd('/')) {
                            Toast.makeText(this@DeviceActivity, getString(R.string.server_save_failed), Toast.LENGTH_LONG).show(); return@launch
                        }
                        PlaylistStore.save(this@DeviceActivity, dto, pr.expires_at)
                        Playlists.addFromDto(this@DeviceActivity, dto, pr.expires_at)
                        Catalog.clearCaches()
                    }
                    startActivity(Intent(this@DeviceActivity, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
                "unauthorized", "unofficial" -> {
                    startActivity(Intent(this@DeviceActivity, UnauthorizedActivity::class.java).putExtra("message", getString(R.string.not_official)))
                    finish()
                }
                else -> Toast.makeText(this@DeviceActivity, getString(R.string.verify_failed), Toast.LENGTH_LONG).show()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() { if (Playlists.has(this)) goToPlaylists() else super.onBackPressed() }

    private fun normalizeHost(raw: String): String {
        if (raw.isEmpty()) return ""
        val withScheme = if (raw.startsWith("http://") || raw.startsWith("https://")) raw else "http://$raw"
        return withScheme.trimEnd('/')
    }

    private fun goToPlaylists() {
        startActivity(Intent(this, PlaylistsActivity::class.java)); finish()
    }

    /** Poll the backend; the moment a playlist appears, store it and open the app. */
    private fun pollForPlaylist(id: String, key: String) {
        lifecycleScope.launch {
            while (true) {
                val resp = try {
                    withTimeoutOrNull(10_000) { Net.device.playlist(id, key) }?.body()
                } catch (_: Throwable) { null }

                if (resp != null && resp.status == "active" && resp.playlist != null) {
                    // Only act when the playlist differs from the one already stored (host, account
                    // or URL; a name changed on this device alone does not count).
                    val existing = PlaylistStore.get(this@DeviceActivity)
                    if (existing?.copy(name = resp.playlist.name) != resp.playlist) {
                        PlaylistStore.save(this@DeviceActivity, resp.playlist, resp.expires_at)
                        Playlists.addFromDto(this@DeviceActivity, resp.playlist, resp.expires_at)
                        Catalog.clearCaches()
                        startActivity(Intent(this@DeviceActivity, SplashActivity::class.java))
                        finish()
                        return@launch
                    }
                }
                // Device not authorized — show the lock screen.
                if (resp != null && (resp.status == "unofficial" || resp.status == "unauthorized")) {
                    startActivity(Intent(this@DeviceActivity, UnauthorizedActivity::class.java)
                        .putExtra("message", resp.message))
                    finish()
                    return@launch
                }
                delay(4_000)
            }
        }
    }
}
