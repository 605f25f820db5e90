package com.velvolin.iptv.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.EpisodeSession
import com.velvolin.iptv.core.ExternalPlayer
import com.velvolin.iptv.core.Library
import com.velvolin.iptv.core.LiveSession
import com.velvolin.iptv.core.PlayerFactory
import com.velvolin.iptv.core.Prefs
import com.velvolin.iptv.ui.epg.EpgAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Fullscreen player for live channels, catch-up recordings, movies and episodes.
 *
 * Live: channel up/down (and D-pad up/down) moves along [LiveSession] when the channel is in it;
 * OK opens the programme guide of the channel. Movies and episodes resume from, and write, the
 * [Library] watch history; at the end of an episode the next one of [EpisodeSession] follows when
 * auto-play is on.
 */
@OptIn(UnstableApi::class)
class PlayerActivity : AppCompatActivity() {
    private lateinit var playerView: PlayerView
    private lateinit var buffering: View
    private lateinit var status: TextView
    private lateinit var titleView: TextView
    private lateinit var topBar: View
    private lateinit var infoBar: View
    private lateinit var guidePanel: View
    private lateinit var btnFav: ImageView
    private val epgAdapter = EpgAdapter()

    private var player: ExoPlayer? = null
    private var url = ""
    private var title = ""
    private var isLive = false
    private var streamId: String? = null
    private var showId: String? = null
    /** Resume data: "movie" or "ep", the item id and its image. */
    private var type: String? = null
    private var id: String? = null
    private var image: String? = null
    private var seriesId: String? = null
    private var seriesName: String? = null

    /**
     * Position in ms for the next play() to seek to; 0 starts from the beginning, and live never
     * seeks.
     */
    private var resumeAt = 0L
    /**
     * Set once after a decoder failure and kept for the rest of this screen, so the software retry
     * is never repeated.
     */
    private var forceSoftware = false
    /** True when the channel is in the live session, so zapping moves along it. */
    private var canZap = false
    private var menuOpen = false
    /**
     * Index into ASPECTS; the first press moves from fit to fill.
     */
    private var aspect = 0
    private var epgJob: Job? = null
    private val handler = Handler(Looper.getMainLooper())
    private val hideBars = Runnable { setMenu(false) }
    /**
     * The clock format is chosen on first use, so a change to the 24-hour setting shows up the
     * next time this screen is created.
     */
    private val hm by lazy { SimpleDateFormat(if (Prefs.is24h(this)) "HH:mm" else "h:mm a", Locale.getDefault()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        playerView = findViewById(R.id.player)
        buffering = findViewById(R.id.buffering)
        status = findViewById(R.id.status)
        titleView = findViewById(R.id.title)
        topBar = findViewById(R.id.top_bar)
        infoBar = findViewById(R.id.info_bar)
        guidePanel = findViewById(R.id.guide_panel)
        btnFav = findViewById(R.id.btn_fav)

        url = intent.getStringExtra(EXTRA_URL).orEmpty()
        title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        isLive = intent.getBooleanExtra(EXTRA_LIVE, false)
        streamId = intent.getStringExtra(EXTRA_STREAM)
        showId = intent.getStringExtra(EXTRA_SHOW)
        type = intent.getStringExtra(EXTRA_TYPE)
        id = intent.getStringExtra(EXTRA_ID)
        image = intent.getStringExtra(EXTRA_IMAGE)
        seriesId = intent.getStringExtra(EXTRA_SERIES_ID)
        seriesName = intent.getStringExtra(EXTRA_SERIES_NAME)
        // Looked up before the first play() so a movie or episode opens at its saved position.
        resumeAt = resumeOf(type, id)
        // Starts with the bars and guide hidden and menuOpen false.
        setMenu(false)

        if (isLive) {
            // Guide sets the session before opening; other screens do not, so zapping is only
            // offered when this channel is in the last session.
            val i = LiveSession.channels.indexOfFirst { it.streamId == streamId }
            if (i >= 0) LiveSession.jumpTo(i)
            canZap = i >= 0 && LiveSession.has()
            // Live has no transport controller; its bars are shown by onChannel and setMenu.
            playerView.useController = false
            findViewById<RecyclerView>(R.id.g_rv).apply {
                layoutManager = LinearLayoutManager(this@PlayerActivity); adapter = epgAdapter
            }
            onChannel()
        } else {
            // For movies and episodes the top bar appears and hides together with the controller.
            playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { topBar.visibility = it })
        }
        titleView.text = title

        // The default fraction is scaled, e.g. "large" gives 1.35 times the default subtitle size.
        val scale = when (Prefs.subtitleSize(this)) { "small" -> 0.75f; "large" -> 1.35f; else -> 1f }
        playerView.subtitleView?.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * scale)

        findViewById<View>(R.id.btn_aspect).setOnClickListener { cycleAspect() }
        findViewById<View>(R.id.btn_audio).setOnClickListener { chooseTrack(C.TRACK_TYPE_AUDIO) }
        findViewById<View>(R.id.btn_cc).setOnClickListener { chooseTrack(C.TRACK_TYPE_TEXT) }
        btnFav.setOnClickListener { toggleFav() }
        updateFav()
    }

    override fun onStart() {
        super.onStart()
        // The player is built here and released in onStop, so it exists only while the screen is
        // visible.
        startPlayer()
    }

    override fun onStop() {
        super.onStop()
        // Must run before releasePlayer(), because it reads the position and duration from the
        // live player.
        saveProgress()
        // The position is kept so that coming back resumes where playback stopped.
        player?.let { if (!isLive) resumeAt = it.currentPosition }
        releasePlayer()
        handler.removeCallbacks(hideBars)
    }

    private fun startPlayer() {
        // Also reached after a release, from the software retry or from onStart after onStop.
        if (player == null) {
            player = PlayerFactory.build(this, forceSoftware, live = isLive).also {
                playerView.player = it
                it.addListener(listener)
            }
        }
        play()
    }

    private fun releasePlayer() {
        player?.release(); player = null; playerView.player = null
    }

    private fun play() {
        val p = player ?: return
        status.isVisible = false
        p.setMediaItem(if (isLive) PlayerFactory.liveItem(this, url) else MediaItem.fromUri(url))
        // The seek comes before prepare(), so playback starts at the resume point rather than at
        // zero.
        if (!isLive && resumeAt > 0) p.seekTo(resumeAt)
        p.prepare(); p.playWhenReady = true
    }

    private fun resumeOf(type: String?, id: String?): Long =
        if (type != null && id != null) Library.progressMs(this, type, id) else 0L

    /** Writes the watch-history row that Continue watching and the series screens read. */
    private fun saveProgress() {
        val p = player ?: return
        val t = type ?: return
        val i = id ?: return
        // Duration is negative while unknown (C.TIME_UNSET), so it is stored as 0.
        Library.saveProgress(this, t, i, title, image, p.currentPosition, p.duration.coerceAtLeast(0),
            System.currentTimeMillis(), url, seriesId, seriesName)
    }

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            buffering.isVisible = state == Player.STATE_BUFFERING
            // A live stream that ends neither saves progress nor closes the screen.
            if (state != Player.STATE_ENDED || isLive) return
            saveProgress()
            if (!nextEpisode()) finish()
        }

        override fun onPlayerError(error: PlaybackException) {
            buffering.isVisible = false
            // A video decoder failure on a format up to 1080p gets one retry on software decoders.
            if (!forceSoftware && PlayerFactory.canAutomaticallyUseSoftwareVideo(error)) {
                Toast.makeText(this@PlayerActivity, R.string.codec_unsupported_msg, Toast.LENGTH_LONG).show()
                forceSoftware = true
                // Keeps the position so the rebuilt player resumes at the same place.
                player?.let { if (!isLive) resumeAt = it.currentPosition }
                releasePlayer(); startPlayer()
                return
            }
            val msg = when {
                // The UHD check comes first and applies to live and on-demand alike.
                PlayerFactory.isUnsupportedUhd(error) -> R.string.live_uhd_unavailable
                isLive -> R.string.cant_play_channel
                else -> R.string.cant_play_title
            }
            status.text = getString(msg) + "\n" + getString(R.string.playback_error_fmt, PlayerFactory.describe(error))
            status.isVisible = true
        }
    }

    /** The next episode of the session, when auto-play is on; false when there is none. */
    private fun nextEpisode(): Boolean {
        val cur = id ?: return false
        // contains() guarantees the index below is at least 0; the last episode yields index size,
        // and getOrNull returns null.
        if (type != "ep" || !Prefs.autoPlay(this) || !EpisodeSession.contains(cur)) return false
        val eps = EpisodeSession.episodes
        val next = eps.getOrNull(eps.indexOfFirst { it.id == cur } + 1) ?: return false
        // The same player continues; type stays "ep", so the next saveProgress writes the new
        // episode.
        id = next.id; title = next.title; url = next.url
        resumeAt = resumeOf("ep", next.id)
        titleView.text = title
        play()
        return true
    }

    // ---------------- Live ----------------------------------------------------------------

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only live playback handles keys here; key-ups and everything on-demand go to the default
        // handling.
        if (!isLive || event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        if (menuOpen) {
            // Back closes the open menu instead of leaving the player.
            if (event.keyCode == KeyEvent.KEYCODE_BACK) { setMenu(false); return true }
            // Any key keeps the open menu up a little longer.
            handler.removeCallbacks(hideBars); handler.postDelayed(hideBars, MENU_MS)
            // The key still reaches the focused button.
            return super.dispatchKeyEvent(event)
        }
        when (event.keyCode) {
            // Up moves forward in the session (+1), down moves back.
            KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_DPAD_UP -> zap(1)
            KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_DPAD_DOWN -> zap(-1)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> setMenu(true)
            else -> return super.dispatchKeyEvent(event)
        }
        return true
    }

    private fun zap(delta: Int) {
        // Ignored when the channel was opened outside the live session.
        if (!canZap) return
        val ch = LiveSession.move(delta) ?: return
        val u = Catalog.liveUrl(this, ch) ?: return
        url = u; title = ch.name; streamId = ch.streamId; showId = ch.epgId
        titleView.text = title
        play()
        onChannel()
        updateFav()
    }

    /** Shows the channel's bars for a moment, records the view and loads its programme guide. */
    private fun onChannel() {
        val sid = streamId ?: return
        // The icon is taken only when the session's current channel is this stream; otherwise it
        // is null.
        val icon = LiveSession.channels.getOrNull(LiveSession.index)?.takeIf { it.streamId == sid }?.icon
        Library.recordLiveView(this, sid, title, icon)
        topBar.isVisible = true; infoBar.isVisible = true
        handler.removeCallbacks(hideBars); handler.postDelayed(hideBars, INFO_MS)
        // Cancels the previous channel's guide load so its later result cannot overwrite the new
        // channel.
        epgJob?.cancel()
        epgJob = lifecycleScope.launch {
            // A failed guide load shows as an empty guide rather than an error.
            val all = runCatching { Catalog.fullEpg(this@PlayerActivity, sid, showId, title) }.getOrDefault(emptyList())
            val now = System.currentTimeMillis()
            // Start is inclusive and end exclusive, so at a boundary the programme that starts
            // then is current.
            val cur = all.firstOrNull { now >= it.startMs && now < it.endMs }
            // Upcoming means starting at or after the current programme's end, or after now when
            // nothing is on air.
            val upcoming = all.filter { it.startMs >= (cur?.endMs ?: now) }.sortedBy { it.startMs }
            // cur always has end > start, so there is no division by zero; 30 minutes into a
            // 60-minute show gives 50.
            val pct = cur?.let { ((now - it.startMs) * 100 / (it.endMs - it.startMs)).toInt() } ?: 0
            findViewById<TextView>(R.id.now_title).text = cur?.title.orEmpty()
            findViewById<TextView>(R.id.next_title).text = upcoming.firstOrNull()?.title.orEmpty()
            findViewById<TextView>(R.id.start_time).text = cur?.let { hm.format(Date(it.startMs)) }.orEmpty()
            findViewById<TextView>(R.id.end_time).text = cur?.let { hm.format(Date(it.endMs)) }.orEmpty()
            findViewById<ProgressBar>(R.id.prog).progress = pct
            findViewById<TextView>(R.id.g_now_title).text = cur?.title?.ifBlank { null } ?: title
            findViewById<TextView>(R.id.g_now_time).text =
                cur?.let { "${hm.format(Date(it.startMs))}–${hm.format(Date(it.endMs))}" }.orEmpty()
            findViewById<TextView>(R.id.g_now_desc).text = cur?.desc.orEmpty()
            // Whole minutes, truncated: 90 s left shows "1 min".
            findViewById<TextView>(R.id.g_left).text = cur?.let { "${(it.endMs - now) / 60_000} min" }.orEmpty()
            findViewById<ProgressBar>(R.id.g_prog).progress = pct
            epgAdapter.submit(upcoming)
        }
    }

    /** OK opens the bars and the guide with focus on the buttons; Back or a pause closes them. */
    private fun setMenu(open: Boolean) {
        menuOpen = open
        topBar.isVisible = open; infoBar.isVisible = open; guidePanel.isVisible = open
        handler.removeCallbacks(hideBars)
        // Focus goes to the first button so the D-pad works inside the menu.
        if (open) { handler.postDelayed(hideBars, MENU_MS); findViewById<View>(R.id.btn_aspect).requestFocus() }
    }

    // ---------------- Buttons -------------------------------------------------------------

    private fun cycleAspect() {
        // Wraps around: fit, fill, zoom, then fit again.
        aspect = (aspect + 1) % ASPECTS.size
        playerView.resizeMode = ASPECTS[aspect].first
        Toast.makeText(this, getString(R.string.aspect_fmt, getString(ASPECTS[aspect].second)), Toast.LENGTH_SHORT).show()
    }

    /** Audio or subtitle track picker; subtitles can also be turned off. */
    private fun chooseTrack(trackType: Int) {
        val p = player ?: return
        val text = trackType == C.TRACK_TYPE_TEXT
        // Each choice is a (group, track index) pair; unsupported tracks are left out.
        val options = p.currentTracks.groups.filter { it.type == trackType }
            .flatMap { g -> (0 until g.length).filter { g.isTrackSupported(it) }.map { g to it } }
        // One subtitle track is enough, since "off" is also offered.
        if (text && options.isEmpty()) { Toast.makeText(this, R.string.no_subtitles, Toast.LENGTH_SHORT).show(); return }
        // Audio needs at least two tracks to be a choice.
        if (!text && options.size <= 1) { Toast.makeText(this, R.string.only_one_audio, Toast.LENGTH_SHORT).show(); return }
        // The label falls back to the language, then to the 1-based index within its group.
        val labels = options.map { (g, i) -> g.getTrackFormat(i).let { it.label ?: it.language ?: "${i + 1}" } }
        val items = (if (text) listOf(getString(R.string.subtitle_off)) + labels else labels).toTypedArray()
        AlertDialog.Builder(this).setTitle(if (text) R.string.subtitles else R.string.audio_track)
            .setItems(items) { _, which ->
                val b = p.trackSelectionParameters.buildUpon()
                // For subtitles, item 0 is "off", so choices are shifted by one; -1 means off.
                val pick = if (text) which - 1 else which
                if (pick < 0) b.setTrackTypeDisabled(trackType, true)
                else options[pick].let { (g, i) ->
                    b.setTrackTypeDisabled(trackType, false).setOverrideForType(TrackSelectionOverride(g.mediaTrackGroup, i))
                }
                p.trackSelectionParameters = b.build()
            }.show()
    }

    /** Favourite of the channel or the movie; the button is hidden for anything else. */
    private fun favItem(): Library.FavItem? = when {
        isLive && streamId != null -> Library.FavItem("live", streamId!!, title,
            LiveSession.channels.getOrNull(LiveSession.index)?.takeIf { it.streamId == streamId }?.icon)
        // Only a movie gets a favourite; for an episode the button stays hidden.
        type == "movie" && id != null -> Library.FavItem("movie", id!!, title, image)
        else -> null
    }

    private fun updateFav() {
        val f = favItem()
        btnFav.isVisible = f != null
        if (f != null) btnFav.setImageResource(if (Library.isFavorite(this, f.type, f.id)) R.drawable.ic_fav_on else R.drawable.ic_fav)
    }

    private fun toggleFav() {
        val f = favItem() ?: return
        val now = Library.toggleFavorite(this, f)
        Toast.makeText(this, if (now) R.string.added_fav else R.string.removed_fav, Toast.LENGTH_SHORT).show()
        updateFav()
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_LIVE = "live"
        private const val EXTRA_STREAM = "stream_id"
        private const val EXTRA_SHOW = "show_id"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_ID = "id"
        private const val EXTRA_IMAGE = "image"
        private const val EXTRA_SERIES_ID = "series_id"
        private const val EXTRA_SERIES_NAME = "series_name"
        /**
         * The bars stay up 5 s after a channel change and 10 s while the menu is open.
         */
        private const val INFO_MS = 5_000L
        private const val MENU_MS = 10_000L
        private val ASPECTS = listOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT to R.string.aspect_fit,
            AspectRatioFrameLayout.RESIZE_MODE_FILL to R.string.aspect_fill,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM to R.string.aspect_zoom,
        )

        /**
         * Plays [url]. Live channels pass [isLive] with their stream and EPG ids; movies and
         * episodes pass their resume data, which callers spell kind/mediaId/image (movie),
         * kind/itemId/poster (episode) or resType/resId/resImg (Continue watching). With an
         * external player set, it gets the stream instead.
         */
        fun start(
            ctx: Context, url: String, title: String,
            isLive: Boolean = false, streamId: String? = null, showId: String? = null,
            kind: String? = null, mediaId: String? = null, image: String? = null,
            itemId: String? = null, poster: String? = null,
            seriesId: String? = null, seriesName: String? = null,
            resType: String? = null, resId: String? = null, resImg: String? = null,
        ) {
            if (ExternalPlayer.isConfigured(ctx)) {
                // When the external app cannot be launched, a toast says so and the internal
                // player opens anyway.
                if (ExternalPlayer.launch(ctx, url, title)) return
                Toast.makeText(ctx, R.string.install_external_player, Toast.LENGTH_LONG).show()
            }
            // For each resume field, the first non-null spelling wins, in the order given.
            ctx.startActivity(Intent(ctx, PlayerActivity::class.java)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_LIVE, isLive).putExtra(EXTRA_STREAM, streamId).putExtra(EXTRA_SHOW, showId)
                .putExtra(EXTRA_TYPE, kind ?: resType)
                .putExtra(EXTRA_ID, mediaId ?: itemId ?: resId)
                .putExtra(EXTRA_IMAGE, image ?: poster ?: resImg)
                .putExtra(EXTRA_SERIES_ID, seriesId).putExtra(EXTRA_SERIES_NAME, seriesName))
        }
    }
}
