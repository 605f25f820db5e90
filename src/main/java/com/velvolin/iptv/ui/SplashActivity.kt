package com.velvolin.iptv.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.velvolin.iptv.BuildConfig
import com.velvolin.iptv.R
import com.velvolin.iptv.core.ApiClient
import com.velvolin.iptv.core.AppPaths
import com.velvolin.iptv.core.BrandManager
import com.velvolin.iptv.core.BrandMedia
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Playlists
import com.velvolin.iptv.core.Prefs
import com.velvolin.iptv.core.RegisterRequest
import com.velvolin.iptv.databinding.ActivitySplashBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * The whole boot decision lives here — one place owns the flow.
 *
 *   standard : no playlist        -> DeviceActivity
 *   standard : playable           -> Home (refresh latest in background)
 *   standard : blocked            -> UnauthorizedActivity
 *   hotel    : no room number     -> RoomActivity
 *   hotel    : unpaired           -> RoomActivity
 *   hotel    : paired/reassigned  -> adopt playlist -> Home
 *   hotel    : offline            -> last playlist -> Home, else keep waiting
 */
class SplashActivity : AppCompatActivity() {

    companion object {
        private const val INTRO_MAX_MS = 20_000L
        private const val KEY_INTRO_FINISHED = "intro_finished"
    }

    private lateinit var binding: ActivitySplashBinding

    private var introVideo: VideoView? = null
    private var introOverlay: FrameLayout? = null
    private var introFinished = false
    private val introHandler = Handler(Looper.getMainLooper())
    private val introTimeout = Runnable { finishIntro() }
    private var pendingNavigation: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Restored so a configuration change does not replay the intro that was already shown.
        introFinished = savedInstanceState?.getBoolean(KEY_INTRO_FINISHED) ?: false
        setupIntro()

        BrandManager.applyLogo(binding.logo)
        BrandManager.applyAccent(binding.loader)

        // Hotel builds show the device id and activation key.
        if (BuildConfig.HOTEL_MODE) {
            binding.deviceInfo.visibility = View.VISIBLE
            binding.deviceInfo.text = getString(
                R.string.device_info_fmt, Device.id(this), Device.activationKey(this)
            )
        }

        lifecycleScope.launch { boot() }
        // Runs alongside boot(); any navigation it triggers goes through navigateTo(), so only the
        // first decision takes effect.
        lifecycleScope.launch(Dispatchers.IO) { register() }
        refreshExpiryInBackground()
    }

    internal suspend fun register() {
        if (BuildConfig.HOTEL_MODE) return
        withContext(Dispatchers.IO) {
            val api = ApiClient.get(this@SplashActivity)
            runCatching {
                api.register(
                    RegisterRequest(
                        device_id = Device.id(applicationContext),
                        device_name = Device.name(applicationContext),
                        device_code = null,
                    )
                )
            }.onSuccess { r ->
                if (r.body()?.playlist != null) return@withContext
                // No playlist from registration: check whether this device is blocked.
                val check = runCatching { api.validateDevice() }.getOrNull()
                // On 404 the local preference files and caches are wiped, but no navigation
                // happens here; boot() reaches its own decision through validateDevice().
                if (check?.code() == 404) {
                    listOf("cast_prefs", "catalogs", "playlists").forEach { n ->
                        getSharedPreferences(n, MODE_PRIVATE).edit().clear().commit()
                    }
                    AppPaths.wipeLogoCache(this@SplashActivity)
                    AppPaths.wipeCatalogCache(this@SplashActivity)
                    return@withContext
                }
                val status = check?.body()?.status.orEmpty()
                // Registration and the expiry refresh use this status list, the same as
                // validateDevice() and the hotel loop; changing one without the others makes the
                // boot paths disagree.
                if (status in listOf("blocked", "suspended", "disabled", "unauthorized", "unofficial")) {
                    Prefs.setDeviceBlocked(this@SplashActivity, true)
                    navigateBlocked(check?.body()?.message)
                }
            }
        }
    }

    private fun refreshExpiryInBackground() {
        // Nothing to refresh without a saved playlist; a fresh device is handled by register()
        // instead.
        if (!PlaylistStore.has(this)) return
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                val r = ApiClient.get(applicationContext).validateDevice()
                if (r.code() == 404) {
                    listOf("cast_prefs", "catalogs", "playlists").forEach { n ->
                        getSharedPreferences(n, MODE_PRIVATE).edit().clear().commit()
                    }
                    AppPaths.wipeLogoCache(applicationContext)
                    AppPaths.wipeCatalogCache(applicationContext)
                    return@launch
                }
                val b = r.body() ?: return@launch
                if (b.status == "active") {
                    b.playlist?.let { dto ->
                        // The host learned for this user stays, as validateDevice() keeps it.
                        val saved = PlaylistStore.get(applicationContext)
                        val p = if (saved != null && saved.username == dto.username && !saved.host.isNullOrBlank())
                            dto.copy(host = saved.host) else dto
                        PlaylistStore.save(applicationContext, p, b.expires_at)
                        Playlists.addFromDto(applicationContext, p, b.expires_at)
                    }
                } else if (b.status in listOf("blocked", "suspended", "disabled", "unauthorized", "unofficial")) {
                    Prefs.setDeviceBlocked(applicationContext, true)
                    navigateBlocked(b.message)
                }
            }
        }
    }

    internal suspend fun boot() {
        if (BuildConfig.HOTEL_MODE) {
            bootHotel()
            return
        }

        if (!PlaylistStore.has(this)) {
            // Short pause so the splash screen is visible before the pairing screen opens.
            delay(1_500)
            navigate(DeviceActivity::class.java)
            return
        }
        if (!validateDevice()) return
        if (prepareLibrary()) navigate(HomeActivity::class.java)
    }

    /**
     * Build the local catalog before leaving the splash screen. Returns true
     * when playback can start.
     */
    private suspend fun prepareLibrary(): Boolean {
        // Load the on-disk snapshot first; if it is already playable no sync is needed.
        Catalog.loadFromDisk(this)
        if (withContext(Dispatchers.IO) { Catalog.isPreparedForPlayback(applicationContext) }) return true
        var hostSwitched = false
        // Loops until a sync succeeds, the user gives up, or another path has already navigated
        // away; the navigated check stops a stale retry loop after register() or the expiry check
        // has sent the user elsewhere.
        while (!navigated) {
            binding.status.visibility = View.VISIBLE
            binding.loader.visibility = View.VISIBLE
            binding.status.text = getString(R.string.preparing_library)
            if (Catalog.needsHost(this)) {
                withContext(Dispatchers.IO) {
                    Catalog.ensureHost(applicationContext)
                }
            }
            if (Catalog.syncAll(this) { label, done, total ->
                    // Show which part of the catalog is currently loading.
                    runOnUiThread {
                        binding.status.text = getString(R.string.syncing_fmt, label, done, total)
                    }
                }
            ) return true
            // Xtream playlists get a single attempt at switching to another host.
            if (!hostSwitched && Catalog.isXtreamType(this)) {
                binding.status.text = getString(R.string.finding_server)
                hostSwitched = true
                val switched = withContext(Dispatchers.IO) {
                    Catalog.ensureHost(applicationContext, refresh = true)
                }
                if (switched != null) continue
            }

            binding.loader.visibility = View.GONE
            binding.status.text = getString(R.string.catalog_refresh_failed)
            if (PlaylistRecovery.enabled(this)) {
                navigateTo(PlaylistRecovery.intent(this))
                return false
            }
            // Checked again after the failed sync, because the dialog only offers "use saved" when
            // a playable snapshot still exists; without one the negative button closes the whole
            // task.
            val hasSaved = withContext(Dispatchers.IO) { Catalog.isPreparedForPlayback(applicationContext) }
            val retry = suspendCancellableCoroutine<Boolean> { continuation ->
                val dialog = AlertDialog.Builder(this)
                    .setTitle(R.string.s_reload)
                    .setMessage(R.string.catalog_refresh_failed)
                    .setCancelable(false)
                    .setPositiveButton(R.string.catalog_retry) { _, _ ->
                        if (continuation.isActive) continuation.resume(true)
                    }
                    .setNegativeButton(if (hasSaved) R.string.catalog_use_saved else R.string.close) { _, _ ->
                        if (hasSaved) {
                            if (continuation.isActive) continuation.resume(false)
                        } else finishAffinity()
                    }
                    .create()
                // The dialog outlives the coroutine if the activity scope is cancelled; dismissing
                // it here keeps it from leaking a window.
                continuation.invokeOnCancellation { runOnUiThread { if (dialog.isShowing) dialog.dismiss() } }
                dialog.show()
            }
            // Retry re-enters the loop; "use saved" returns true only when the snapshot is
            // playable.
            if (!retry) return hasSaved
        }
        return false
    }

    private suspend fun bootHotel() {
        val hasSavedRoom = !Prefs.roomNumber(this).isNullOrBlank()
        if (!hasSavedRoom) {
            navigate(RoomActivity::class.java)
            return
        }
        Catalog.loadFromDisk(this)
        binding.status.visibility = View.VISIBLE
        binding.status.text = getString(R.string.room_waiting)

        val id = Device.id(this)
        val rawKey = Device.activationKey(this)
        // Polls every 4 seconds while the activity lives; each branch that navigates returns, and
        // the loop also returns once any other path has navigated.
        while (true) {
            if (navigated) return
            val r = withContext(Dispatchers.IO) {
                // A failed request leaves r null -> offline.
                runCatching {
                    ApiClient.deviceStatus(id, rawKey)
                }.getOrNull()
            }
            val rb = r?.body()
            // Offline: open the last saved playlist if there is one, else keep waiting.
            if (r == null && PlaylistStore.has(this@SplashActivity)) {
                if (prepareLibrary()) navigate(HomeActivity::class.java)
                return
            }
            // Device whose room/assignment was removed — clear Prefs and wipe
            // the stored playlist so nothing stale can auto-open into Home later.
            if (r?.code() == 404 || rb?.status in listOf("deleted", "removed", "not_found", "unpaired")) {
                Prefs.clearRoom(this@SplashActivity)
                Prefs.setDeviceBlocked(this@SplashActivity, false)
                PlaylistStore.clear(this@SplashActivity)
                Playlists.clear(this@SplashActivity)
                Catalog.invalidate(this@SplashActivity)
                navigate(RoomActivity::class.java)
                return
            }
            if (rb?.status in listOf("blocked", "disabled", "suspended", "unauthorized", "unofficial")) {
                Prefs.setDeviceBlocked(this@SplashActivity, true)
                navigateBlocked(rb?.message)
                return
            }
            val dto = rb?.playlist
            // "active" without a playlist means the device is not yet assigned and keeps polling.
            if (rb?.status == "active" && dto != null) {
                Prefs.setDeviceBlocked(this@SplashActivity, false)
                PlaylistStore.save(this@SplashActivity, dto, rb?.expires_at)
                Playlists.addFromDto(this@SplashActivity, dto, rb?.expires_at)
                if (prepareLibrary()) navigate(HomeActivity::class.java)
                return
            }
            // Not yet assigned: keep showing the waiting screen and poll again.
            delay(4_000)
        }
    }

    private suspend fun validateDevice(): Boolean {
        val r = withContext(Dispatchers.IO) {
            // A failed request leaves r null; the saved playlist stays usable offline.
            runCatching {
                ApiClient.get(this@SplashActivity).validateDevice()
            }.getOrNull()
        }

        // Offline: a saved playlist stays usable unless the device was marked blocked on an
        // earlier successful check.
        if (r == null) {
            if (Prefs.isDeviceBlocked(this)) {
                navigateBlocked()
                return false
            }
            return true
        }
        if (r.code() == 404) {
            // This device is unknown to the panel: forget it and pair again.
            wipeAndRepair()
            return false
        }
        val v = r.body() ?: run {
            if (Prefs.isDeviceBlocked(this)) {
                navigateBlocked()
                return false
            }
            return true
        }
        when (v.status) {
            "active" -> {
                Prefs.setDeviceBlocked(this, false)
                // Keep the host the app learned earlier where it still applies.
                val dto = v.playlist
                if (dto != null) {
                    val sp = getSharedPreferences("trex_hosts", MODE_PRIVATE)
                    val fromPanel = dto.host ?: ""
                    val storedPanel = sp.getString("panel_host", null)
                    // A missing stored panel host counts as unchanged, so the first validation
                    // after install keeps any host learned earlier.
                    val panelUnchanged = storedPanel == null || storedPanel == fromPanel
                    // Written before the comparison result is used, so the next boot compares
                    // against this panel host.
                    sp.edit().putString("panel_host", fromPanel).apply()
                    val prev = PlaylistStore.get(this)
                    // The learned host is kept for the same user while the panel
                    // host is unchanged or the panel sends no host at all.
                    val learned = prev?.host?.takeIf {
                        it.isNotBlank() &&
                            prev.username == dto.username &&
                            (panelUnchanged || fromPanel.isBlank())
                    }
                    val fixed = if (learned != null)
                        dto.copy(host = learned)
                    else dto
                    PlaylistStore.save(this, fixed, v.expires_at)
                    Playlists.addFromDto(this, fixed, v.expires_at)
                }
                return true
            }
            "expired" -> return true
            // The panel no longer knows this device: pair again.
            "removed", "deleted", "not_found", "unpaired" -> {
                wipeAndRepair()
                return false
            }
            "suspended", "blocked", "disabled", "unauthorized", "unofficial" -> {
                Prefs.setDeviceBlocked(this, true)
                navigateBlocked(v.message)
                return false
            }
            else -> {
                if (v.playlist == null) {
                    wipeAndRepair()
                    return false
                }
                return true
            }
        }
    }

    private fun wipeAndRepair() {
        Prefs.setDeviceBlocked(this, false)
        Prefs.clearLastLive(this)
        PlaylistStore.clear(this)
        Playlists.clear(this)
        Catalog.invalidate(this)
        navigate(DeviceActivity::class.java)
    }

    private fun setupIntro() {
        val introRes = BrandMedia.intro(this)
        // A resource id of 0 means this brand has no intro video; the screen behaves as if the
        // intro had already finished, so navigation is never parked.
        if (introRes == 0 || introFinished) {
            introFinished = true
            return
        }

        val overlay = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
        }
        val video = VideoView(this)
        overlay.addView(video, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER,
        ))
        addContentView(overlay, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ))
        introOverlay = overlay
        introVideo = video

        video.setOnCompletionListener { finishIntro() }
        video.setOnErrorListener { _, _, _ -> finishIntro(); true }
        video.setOnPreparedListener {
            it.isLooping = false
            // Only start playback while the activity is at least started.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) video.start()
        }
        video.setVideoURI(Uri.parse("android.resource://$packageName/$introRes"))
    }

    /**
     * Idempotent: completion, error and the timeout can all fire, but only the first call tears
     * down the overlay and releases any parked navigation.
     */
    private fun finishIntro() {
        if (introFinished) return
        introFinished = true
        introHandler.removeCallbacks(introTimeout)
        introVideo?.stopPlayback()
        introVideo = null
        introOverlay?.let { overlay ->
            (overlay.parent as? ViewGroup)?.removeView(overlay)
        }
        introOverlay = null

        // Cleared before starting so a navigation is launched at most once.
        pendingNavigation?.let {
            pendingNavigation = null
            startActivity(it)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        if (!introFinished) {
            introVideo?.start()
            // INTRO_MAX_MS (20 seconds) caps how long a stalled or long video can hold back
            // navigation; it is re-armed on each start because onStop() removes it.
            introHandler.postDelayed(introTimeout, INTRO_MAX_MS)
        }
    }

    override fun onStop() {
        introHandler.removeCallbacks(introTimeout)
        introVideo?.pause()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_INTRO_FINISHED, introFinished)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        introHandler.removeCallbacksAndMessages(null)
        introVideo?.stopPlayback()
        introVideo = null
        super.onDestroy()
    }

    /** Also called from register() and the expiry refresh on an IO thread: it navigates on the main thread. */
    private fun navigateBlocked(message: String? = null) = runOnUiThread {
        navigateTo(
            Intent(this, UnauthorizedActivity::class.java)
                .putExtra("message", message ?: getString(R.string.device_blocked))
        )
    }

    private var navigated = false

    private fun navigate(next: Class<*>) {
        navigateTo(Intent(this, next))
    }

    /**
     * Single exit point for the splash screen; the first caller wins and every later call is
     * ignored, so background checks racing boot() cannot open a second screen. While the intro is
     * still playing the intent is parked in pendingNavigation and finishIntro() starts it.
     */
    private fun navigateTo(next: Intent) {
        if (navigated) return
        navigated = true

        if (introFinished) {
            startActivity(next)
            finish()
        } else {
            pendingNavigation = next
        }
    }
}
