package com.velvolin.iptv.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.load

import com.velvolin.iptv.BuildConfig
import com.velvolin.iptv.R
import com.velvolin.iptv.core.BrandManager
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.PlayerFactory
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Playlists
import com.velvolin.iptv.core.Prefs
import com.velvolin.iptv.core.Qr
import com.velvolin.iptv.core.UpdateManager
import com.velvolin.iptv.core.Updater
import com.velvolin.iptv.databinding.ActivityHomeBinding

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class HomeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityHomeBinding
    private val clockHandler = Handler(Looper.getMainLooper())
    private var inflatedStyle = 0
    private lateinit var timeFmt: SimpleDateFormat
    private val dateFmt = SimpleDateFormat("EEEE, d MMMM", Locale.getDefault())

    private val tick = object : Runnable {
        override fun run() {
            val now = Date()
            binding.clock.text = timeFmt.format(now)
            binding.date.text = dateFmt.format(now)
            clockHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val style = Prefs.homeStyle(this)
        // Remembered so that onResume and the remote config can tell when the saved style no
        // longer matches this layout and recreate().
        inflatedStyle = style
        val layout = when (style) {
            1 -> R.layout.activity_home_cluster
            2 -> R.layout.activity_home_hero
            3 -> R.layout.activity_home_list
            4 -> R.layout.activity_home_backdrop
            else -> R.layout.activity_home
        }
        // Inflated by hand because the layout is picked at runtime; every style layout has to
        // carry the view ids ActivityHomeBinding expects, or bind() throws.
        val root = layoutInflater.inflate(layout, null)
        binding = ActivityHomeBinding.bind(root)
        setContentView(root)
        timeFmt = SimpleDateFormat(if (Prefs.is24h(this)) "HH:mm" else "h:mm a", Locale.getDefault())
        binding.footer.visibility = View.GONE

        binding.tileLive.setOnClickListener { startActivity(Intent(this, LiveActivity::class.java)) }
        binding.tileMovies.setOnClickListener { startActivity(Intent(this, VodActivity::class.java)) }
        binding.tileSeries.setOnClickListener { startActivity(Intent(this, SeriesActivity::class.java)) }
        binding.tileCatchup.setOnClickListener { startActivity(Intent(this, CatchupActivity::class.java)) }
        binding.btnSearch.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }
        binding.btnGuide.setOnClickListener { startActivity(Intent(this, GuideActivity::class.java)) }
        binding.btnSettings.setOnClickListener {
            if (BuildConfig.HOTEL_MODE) promptSettingsCode()
            else startActivity(Intent(this, SettingsActivity::class.java))
        }
        binding.btnSupport?.setOnClickListener { showSupport() }
        binding.btnUpdate?.setOnClickListener { updatePlaylist() }

        if (Catalog.isM3u(this)) {
            binding.tileMovies.visibility = View.GONE
            binding.tileSeries.visibility = View.GONE
            binding.tileCatchup.visibility = View.GONE
        }

        binding.tileLive.requestFocus()

        applyBackdrop()
        BrandManager.applyLogo(binding.logo)
        if (packageName == "com.example.brand.iptv") {
            binding.logo.let { img ->
                val lp = img.layoutParams
                // Only sizes fixed in pixels are scaled by 1.5; MATCH_PARENT and WRAP_CONTENT are
                // negative and stay as they are.
                if (lp.width > 0) lp.width = (lp.width * 1.5f).toInt()
                if (lp.height > 0) lp.height = (lp.height * 1.5f).toInt()
                img.layoutParams = lp
            }
        }

        // Pick a working host, then sync or refresh the catalog and warm the VOD and series lists.
        lifecycleScope.launch(Dispatchers.IO) {
            // needsHost decides the path: with no host, one has to be found first, otherwise the
            // best of the known hosts is chosen. A full sync only happens when this succeeds;
            // otherwise the catalog only refreshes if it needs to.
            val ready = if (Catalog.needsHost(this@HomeActivity)) {
                Catalog.fixHost(this@HomeActivity) != null
            } else {
                Catalog.ensureBestHost(this@HomeActivity)
            }
            if (ready) Catalog.syncAll(this@HomeActivity) else Catalog.maybeRefresh(this@HomeActivity)
            // Warming failures are ignored, so a list that fails to load does not cancel the
            // launch.
            runCatching { Catalog.vodStreams(this@HomeActivity, null) }
            runCatching { Catalog.series(this@HomeActivity, null) }
        }
        repollServer()
        loadRemoteConfig()

        if (BuildConfig.HOTEL_MODE) {
            // Hotel kiosk: show the assigned room instead of the subscription date.
            val room = Prefs.roomNumber(this)
            if (!room.isNullOrBlank()) {
                binding.expiry.visibility = View.VISIBLE
                binding.expiry.text = getString(R.string.room_badge, room)
            }
        } else {
            loadExpiry()
        }
    }

    /** Hotel mode: the settings button asks for a code; either the parental PIN or the
     *  reset code opens the settings. */
    private fun promptSettingsCode() {
        val pin = Prefs.parentalPin(this).takeUnless { it.isNullOrBlank() }
        val reset = Prefs.parentalResetCode(this).takeUnless { it.isNullOrBlank() }
        // With neither a PIN nor a reset code stored, hotel mode opens settings without asking.
        if (pin == null && reset == null) {
            // No lock configured — just open.
            startActivity(Intent(this, SettingsActivity::class.java)); return
        }
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            hint = getString(R.string.enter_code)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.settings)
            .setMessage(R.string.staff_code_msg)
            .setView(input)
            .setPositiveButton(R.string.cont) { _, _ ->
                val got = input.text.toString().trim()
                // Requiring a non-empty input keeps an empty entry from matching, even if only one
                // of the two codes is set.
                if (got.isNotEmpty() && (got == pin || got == reset)) {
                    startActivity(Intent(this, SettingsActivity::class.java))
                } else Toast.makeText(this, R.string.reset_code_wrong, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private var updating = false
    private fun updatePlaylist() {
        // Guards against double taps: a second reload cannot start until the running one has
        // finished, even if it failed.
        if (updating) return
        updating = true
        lifecycleScope.launch {
            try {
                PlaylistReload.run(this@HomeActivity)
            } finally {
                updating = false
            }
        }
    }

    /** One reminder popup per process (when the subscription is days from expiring). */
    private fun loadExpiry() {
        lifecycleScope.launch {
            val ts = withContext(Dispatchers.IO) { fetchAccountExpiry(this@HomeActivity) } ?: return@launch
            val now = System.currentTimeMillis()
            val date = SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(ts))
            // Fractional days so that, for example, 36 hours left gives 1.5 and the ceil below
            // shows 2 days.
            val daysLeft = (ts - now) / 86_400_000.0
            binding.expiry.visibility = View.VISIBLE
            when {
                // Checked before daysLeft, because an expired date gives a negative daysLeft that
                // would also pass the under-7 test.
                ts <= now -> {
                    binding.expiry.text = getString(R.string.expiry_banner_expired, date)
                    setExpiryWarning(true)
                    remind(getString(R.string.sub_expired, date))
                }
                daysLeft < 7 -> {
                    // Any time left under one day still reads as 1 day, never 0.
                    val left = ceil(daysLeft).toLong().coerceAtLeast(1)
                    val leftText = resources.getQuantityString(R.plurals.days_count, left.toInt(), left.toInt())
                    binding.expiry.text = getString(R.string.expiry_banner_soon, leftText, date)
                    setExpiryWarning(true)
                    remind(getString(R.string.sub_expires, leftText, date))
                }
                else -> {
                    binding.expiry.text = getString(R.string.expiry_banner_valid, date)
                    setExpiryWarning(false)
                }
            }
        }
    }

    /** Normal = muted plain text; expiring/expired = a warning banner drawn behind the text. */
    private fun setExpiryWarning(warn: Boolean) {
        if (warn) {
            binding.expiry.setBackgroundResource(R.drawable.banner_warn_grad)
            val ph = (14 * resources.displayMetrics.density).toInt()
            val pv = (6 * resources.displayMetrics.density).toInt()
            binding.expiry.setPadding(ph, pv, ph, pv)
            binding.expiry.setTextColor(getColor(R.color.white))
        } else {
            binding.expiry.background = null
            binding.expiry.setPadding(0, 0, 0, 0)
            binding.expiry.setTextColor(getColor(R.color.text_muted))
        }
        // Set on both paths so the size is the same whether or not the banner is shown.
        binding.expiry.textSize = 12f
    }

    private fun remind(message: String) {
        if (expiryReminded) return
        expiryReminded = true
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.subscription_reminder))
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok), null)
            .show()
    }

    /** "Contact customer support" popup with an optional QR code. */
    private fun showSupport() {
        val qr = Prefs.supportQr(this)
        val text = Prefs.supportText(this)
        val view = layoutInflater.inflate(R.layout.dialog_support, null)
        val img = view.findViewById<ImageView>(R.id.support_qr)
        val tv = view.findViewById<TextView>(R.id.support_text)
        if (qr.isNullOrBlank()) img.visibility = View.GONE else {
            img.visibility = View.VISIBLE
            img.setImageBitmap(Qr.bitmap(qr, 480))
        }
        tv.text = text.ifBlank { getString(R.string.support_default) }
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.support))
            .setView(view)
            .setPositiveButton(getString(R.string.close), null)
            .show()
        // Transparent window background so the dialog layout's own shape shows without the default
        // frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Pull the admin-pushed scrolling footer + brand image + home backdrop from the server config. */
    private fun loadRemoteConfig() {
        lifecycleScope.launch {
            val cfg = withContext(Dispatchers.IO) { fetchRemoteConfig(this@HomeActivity) } ?: return@launch
            BrandManager.cache(this@HomeActivity, cfg.brand)
            BrandManager.applyLogo(binding.logo)
            cfg.support?.let { Prefs.setSupport(this@HomeActivity, it.enabled, it.qr, it.text, it.qr_image) }
            Prefs.setParentalResetCode(this@HomeActivity, cfg.parental_reset)
            cfg.tuning?.let { Prefs.setServerTuning(this@HomeActivity, it.buffer_ms, it.live_offset_ms, it.epg_offset_min, it.stream_format, it.decoder) }
            cfg.theme?.let {
                Prefs.setServerTheme(this@HomeActivity, it)
                // The server theme may change the home style; a mismatch rebuilds the screen with
                // the new layout, which applies the rest of the config itself.
                if (Prefs.homeStyle(this@HomeActivity) != inflatedStyle) { recreate(); return@launch }
            }
            val bd = cfg.backdrop
            if (bd != null) {
                val json = JSONArray().apply {
                    bd.slides.forEach {
                        put(JSONObject().put("u", it.url).put("k", it.kind)
                            .put("d", if (it.duration > 0) it.duration else bd.interval))
                    }
                }.toString()
                // Only a real change to URL, kind or slide list restarts the backdrop, so a config
                // poll with the same values does not restart a playing slideshow or video.
                val changed = bd.url != Prefs.backdropUrl(this@HomeActivity) ||
                    bd.kind != Prefs.backdropKind(this@HomeActivity) ||
                    json != Prefs.backdropSlides(this@HomeActivity)
                if (changed) {
                    Prefs.setBackdrop(this@HomeActivity, bd.url, bd.kind, json)
                    applyBackdrop()
                }
            }
            val text = cfg.footer?.trim().orEmpty()
            if (text.isNotEmpty()) {
                binding.marquee.visibility = View.VISIBLE
                binding.marquee.text = text
                binding.marquee.isSelected = true   // start the scrolling ticker
            } else binding.marquee.visibility = View.GONE
            // App auto-update: prompt if the admin published a newer app version.
            cfg.app?.let { if (it.auto && it.code > BuildConfig.VERSION_CODE && !it.url.isNullOrBlank()) UpdateManager.prompt(this@HomeActivity, it) }
            // Admin notification (image and/or text): shown up to max_views times.
            cfg.notification?.let { n ->
                if ((n.message.isNullOrBlank() && n.image.isNullOrBlank()) ||
                    Prefs.notifSeenCount(this@HomeActivity, n.id) >= n.max_views) return@let
                // The view is counted before the popup shows, so the max_views limit holds even if
                // the popup is never dismissed.
                Prefs.notifMarkShown(this@HomeActivity, n.id)
                launch(Dispatchers.IO) { markNotifSeen(this@HomeActivity, n) }
                // An image takes priority over text; the message is only shown when there is no
                // image.
                if (n.image.isNotBlank()) showImagePopup(Updater.absolute(n.image))
                else AlertDialog.Builder(this@HomeActivity).setMessage(n.message)
                    .setPositiveButton(getString(R.string.ok), null).show()
            }
        }
    }

    // ── Backdrop: image slideshow or (muted, looping) video, per the admin schedule ──

    private data class Slide(val url: String, val isVideo: Boolean, val durationMs: Long)

    private var backdropSlides: List<Slide> = emptyList()
    private var backdropIndex = 0
    private var backdropPlayer: ExoPlayer? = null
    private val bdHandler = Handler(Looper.getMainLooper())
    /**
     * Each tick moves to the next slide, and showSlide wraps the index, so the slideshow loops
     * forever while more than one slide exists.
     */
    private val backdropTick = Runnable { showSlide(backdropIndex + 1) }

    /** GIF-capable image loader for the slideshow, so animated GIFs keep playing as a background. */
    private val backdropImageLoader: ImageLoader by lazy {
        ImageLoader.Builder(this).components {
            // ImageDecoderDecoder needs API 28; older devices use GifDecoder for animated GIFs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else add(GifDecoder.Factory())
        }.build()
    }

    private fun applyBackdrop() {
        // Cancels the slideshow timer before the slides are re-read, so a stale tick cannot move
        // to an index from the old list.
        bdHandler.removeCallbacks(backdropTick)
        val slides = parseBackdropSlides()
        if (slides.isEmpty()) {
            // No backdrop: stop any video (the layers may be there in any style) and show the image.
            binding.root.findViewById<PlayerView>(R.id.backdrop_video)?.let { stopBackdropVideo(it) }
            binding.root.findViewById<ImageView>(R.id.backdrop_image)?.visibility = View.VISIBLE
            return
        }
        // Full-bleed image/video layers with a darkening scrim on top.
        ensureBackdropViews()
        backdropSlides = slides
        showSlide(0)
    }

    private fun ensureBackdropViews() {
        val root = binding.root as? ViewGroup ?: return
        // Runs only once: the image view's id shows the layers are already there, whether added
        // here before or present in the layout.
        if (root.findViewById<View>(R.id.backdrop_image) != null) return
        // Clear the layout's own background so the image/video can take over.
        root.background = null
        val video = PlayerView(this).apply {
            id = R.id.backdrop_video
            useController = false
            visibility = View.GONE
            layoutParams = fullSizeParams()
        }
        val image = ImageView(this).apply {
            id = R.id.backdrop_image
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.home_bg)   // default backdrop until admin sets one
            layoutParams = fullSizeParams()
        }
        val scrim = View(this).apply {
            setBackgroundResource(R.drawable.home_scrim)
            layoutParams = fullSizeParams()
        }
        // Indexes 0 to 2 put video, then image, then scrim under the existing views, so the scrim
        // darkens both media layers and stays beneath the tiles.
        root.addView(video, 0)
        root.addView(image, 1)
        root.addView(scrim, 2)
    }

    private fun fullSizeParams() = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    private fun parseBackdropSlides(): List<Slide> {
        val slides = mutableListOf<Slide>()
        val json = Prefs.backdropSlides(this)
        // A malformed slide string is ignored by runCatching, and whatever slides were parsed
        // before the error are kept.
        if (!json.isNullOrBlank()) runCatching {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val url = o.optString("u").trim().takeIf { it.isNotEmpty() } ?: continue
                // Missing durations default to 8 seconds, and anything under 1 is raised to 1, so
                // a slide never gets 0 ms.
                val secs = o.optInt("d", 8).coerceAtLeast(1)
                slides += Slide(Updater.absolute(url), isVideoBackdrop(url, o.optString("k")), secs * 1000L)
            }
        }
        // The single backdrop URL is only used when the slide list gave no usable entry, and it
        // always runs for 8 seconds.
        if (slides.isEmpty()) Prefs.backdropUrl(this).trim().takeIf { it.isNotEmpty() }?.let {
            slides += Slide(Updater.absolute(it), isVideoBackdrop(it, Prefs.backdropKind(this)), 8000L)
        }
        return slides
    }

    /**
     * An explicit kind wins; otherwise the file extension decides, with any query string removed
     * first so "clip.mp4?t=1" counts as a video.
     */
    private fun isVideoBackdrop(url: String, kind: String?): Boolean = when (kind) {
        "video" -> true
        "image" -> false
        else -> url.substringBefore('?').lowercase().let { u ->
            listOf(".mp4", ".m4v", ".webm", ".mkv", ".mov", ".ts").any { u.endsWith(it) }
        }
    }

    private fun showSlide(index: Int) {
        if (backdropSlides.isEmpty()) return
        val image = binding.root.findViewById<ImageView>(R.id.backdrop_image) ?: return
        val video = binding.root.findViewById<PlayerView>(R.id.backdrop_video) ?: return
        // Wraps any index into range, negatives included: with 3 slides, index 3 gives 0 and index
        // -1 gives ((-1 % 3) + 3) % 3 = 2.
        backdropIndex = ((index % backdropSlides.size) + backdropSlides.size) % backdropSlides.size
        val slide = backdropSlides[backdropIndex]
        if (slide.isVideo) {
            image.visibility = View.GONE
            video.visibility = View.VISIBLE
            // Reuses one player across video slides and only builds a muted, looping one when none
            // exists; onStop and stopBackdropVideo release it and set it back to null.
            val p = backdropPlayer ?: PlayerFactory.build(this)
                .also { it.volume = 0f; it.repeatMode = Player.REPEAT_MODE_ALL; backdropPlayer = it; video.player = it }
            p.setMediaItem(MediaItem.fromUri(slide.url))
            p.prepare(); p.playWhenReady = true
        } else {
            // Image slides release the video player, so a hidden video does not keep decoding
            // underneath.
            stopBackdropVideo(video)
            image.visibility = View.VISIBLE
            image.load(slide.url, backdropImageLoader) {
                crossfade(true)
                // No flash to black: default wallpaper first, and keep it if the URL fails.
                placeholder(R.drawable.home_bg); error(R.drawable.home_bg)
            }
        }
        // Clears any pending advance first, so calling showSlide again never leaves two timers
        // running.
        bdHandler.removeCallbacks(backdropTick)
        // A single slide is never rescheduled; a lone video keeps looping through REPEAT_MODE_ALL
        // instead.
        if (backdropSlides.size > 1) bdHandler.postDelayed(backdropTick, slide.durationMs)
    }

    private fun stopBackdropVideo(video: PlayerView) {
        video.visibility = View.GONE
        backdropPlayer?.release(); backdropPlayer = null
        video.player = null
    }

    /** Admin notification image, centred on a dimmed full-screen overlay. Tap to dismiss. */
    private fun showImagePopup(url: String) {
        val density = resources.displayMetrics.density
        val img = ImageView(this).apply {
            adjustViewBounds = true
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            val pad = (24 * density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        img.load(url)
        val dim = FrameLayout(this).apply {
            // About 70% opaque black behind the image.
            setBackgroundColor(0xB3000000.toInt())
            addView(img)
        }
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).apply {
            setContentView(dim)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dim.setOnClickListener { dialog.dismiss() }
        img.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Catch a home style change made while this screen was in the background.
        if (Prefs.homeStyle(this) != inflatedStyle) { recreate(); return }
        // The clock ticks every second from here and stops in onPause, so it never runs in the
        // background.
        clockHandler.post(tick)
        binding.footer.visibility = View.GONE
        // Continue a pending app update, if any.
        UpdateManager.resumeIfPending(this)
        applyBackdrop()
        // Hotel boxes: catch "reception removed this room's playlist" within a minute.
        if (BuildConfig.HOTEL_MODE) clockHandler.post(playlistWatch)
    }

    override fun onPause() {
        super.onPause()
        clockHandler.removeCallbacks(tick)
        clockHandler.removeCallbacks(playlistWatch)
    }

    /** Hotel boxes only: check the assigned playlist every 60s; if it was removed or
        swapped, store the new one and restart so the catalog re-fixes. */
    private val playlistWatch = object : Runnable {
        override fun run() {
            checkPlaylistChange()
            // Reschedules itself every 60 seconds; onPause removes it, so checks only run while
            // the screen is in front.
            clockHandler.postDelayed(this, 60_000)
        }
    }

    private fun checkPlaylistChange() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) { fetchPlaylistWithTimeout(this@HomeActivity) }
            val body = resp?.body()
            // A 404 or any of these statuses means the box has lost its playlist, so the app goes
            // back to the splash screen.
            val removed = (resp?.code() == 404) || body?.status in listOf(
                "deleted", "removed", "not_found", "unpaired", "blocked", "disabled", "suspended")
            if (removed) { restartToSplash(); return@launch }
            // Any status other than "active", or a missing playlist, leaves things as they are
            // until the next check.
            val dto = body?.takeIf { it.status == "active" }?.playlist ?: return@launch
            val current = PlaylistStore.get(this@HomeActivity)
            // Xtream playlists count as changed on a new username or host, M3U playlists on a new
            // URL, and any playlist counts as changed when the type differs or nothing is stored.
            val changed = current == null || current.type != dto.type ||
                (dto.type == "xtream" && (current.username != dto.username || current.host != dto.host)) ||
                (dto.type == "m3u" && current.url != dto.url)
            if (changed) {
                PlaylistStore.save(this@HomeActivity, dto, body.expires_at)
                Playlists.addFromDto(this@HomeActivity, dto, body.expires_at)
                // The cached catalog belongs to the old playlist, so it is invalidated before
                // restarting.
                Catalog.invalidate(this@HomeActivity)
                restartToSplash()
            }
        }
    }

    private fun restartToSplash() {
        startActivity(Intent(this, SplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    // Free the slideshow player off-screen; onResume restores the backdrop on return.
    override fun onStop() {
        super.onStop()
        bdHandler.removeCallbacks(backdropTick)
        backdropPlayer?.release(); backdropPlayer = null
        // Detaches the released player from the view so it is never left holding a dead instance;
        // onResume calls applyBackdrop, which rebuilds it.
        binding.root.findViewById<PlayerView>(R.id.backdrop_video)?.player = null
    }

    /** Foreground re-poll of the server status — picks up admin changes made since login. */
    private fun repollServer() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) { repollPlaylist(this@HomeActivity) } ?: return@launch
            val body = resp.body() ?: return@launch
            val dto = body.playlist
            if (body.status == "active" && dto != null) {
                Playlists.addFromDto(this@HomeActivity, dto, body.expires_at)
            }
        }
    }

    companion object {
        /**
         * Kept in the companion object, so it outlives recreate() and any new HomeActivity: the
         * expiry popup appears at most once per process.
         */
        private var expiryReminded = false
    }
}
