package com.velvolin.iptv.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.velvolin.iptv.R
import com.velvolin.iptv.core.BrandManager
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.Net
import com.velvolin.iptv.core.Prefs
import com.velvolin.iptv.core.Qr
import com.velvolin.iptv.core.Updater
import com.velvolin.iptv.databinding.ActivityUnauthorizedBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Account not active: shows the message, the support QR + text (refetched so freshly saved
 *  values take effect even if the cached ones were stale or missing), and a retry button that
 *  restarts from the splash screen. */
class UnauthorizedActivity : AppCompatActivity() {

    companion object { const val EXTRA_MESSAGE = "message" }

    private lateinit var binding: ActivityUnauthorizedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUnauthorizedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        BrandManager.applyLogo(binding.logo)
        BrandManager.applyTextColor(binding.message, binding.supportText)

        // A missing or blank extra keeps the layout's default message.
        intent.getStringExtra(EXTRA_MESSAGE)?.takeIf { it.isNotBlank() }?.let { binding.message.text = it }

        // Cached values are drawn first so the screen is filled before the network refetch
        // finishes.
        showSupport(Prefs.supportQr(this), Prefs.supportImage(this), Prefs.supportText(this))
        refreshSupport()

        binding.btnRetry.setOnClickListener {
            // Clearing the task keeps this screen off the back stack, so back from the splash flow
            // cannot return here.
            startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        // Focus on retry lets a remote or D-pad act without navigating first.
        binding.btnRetry.requestFocus()
    }

    /** Show hosted image > typed QR data > (hide if neither). Fill text; fall back to the localized
     *  "contact support" prompt when a QR shows but no text was configured. */
    private fun showSupport(link: String, image: String, text: String) {
        when {
            image.isNotBlank() -> {
                binding.supportQr.visibility = View.VISIBLE
                val qrView = binding.supportQr
                Coil.imageLoader(qrView.context)
                    .enqueue(ImageRequest.Builder(qrView.context).data(Updater.absolute(image)).target(qrView).build())
            }
            link.isNotBlank() -> {
                binding.supportQr.visibility = View.VISIBLE
                binding.supportQr.setImageBitmap(Qr.bitmap(link, 480))
            }
            else -> binding.supportQr.visibility = View.GONE
        }
        // Any QR source counts, even when the hosted image is preferred over the typed link.
        val hasQr = link.isNotBlank() || image.isNotBlank()
        val shown = when {
            text.isNotBlank() -> text
            // Without this prompt a QR would show with no caption when no text was configured.
            hasQr -> getString(R.string.contact_support)
            else -> ""
        }
        binding.supportText.text = shown
        binding.supportText.visibility = if (shown.isNotBlank()) View.VISIBLE else View.GONE
        // Re-applied because showSupport also runs after a refresh, which may change the brand
        // colour.
        BrandManager.applyTextColor(binding.supportText)
    }

    /** Refetch device config so saved support and branding are reflected live. */
    private fun refreshSupport() {
        lifecycleScope.launch {
            // A failed request, an exception or an empty body ends the refresh silently, so the
            // cached support and branding shown earlier stay on screen.
            val cfg = withContext(Dispatchers.IO) {
                runCatching { Net.device.config(Device.id(this@UnauthorizedActivity), Device.activationKey(this@UnauthorizedActivity)) }
                    .getOrNull()?.body()
            } ?: return@launch
            // Disabled or absent support leaves the saved values and current view untouched; only
            // an enabled block is saved and shown.
            cfg.support?.takeIf { it.enabled }?.let {
                Prefs.setSupport(this@UnauthorizedActivity, it.enabled, it.qr, it.text, it.qr_image)
                showSupport(it.qr, it.qr_image, it.text)
            }
            BrandManager.cache(this@UnauthorizedActivity, cfg.brand)
            BrandManager.applyLogo(binding.logo)
            BrandManager.applyTextColor(binding.message, binding.supportText)
        }
    }
}
