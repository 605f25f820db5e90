package com.velvolin.iptv.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvolin.iptv.R
import com.velvolin.iptv.core.BrandManager
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.PlayerFactory
import com.velvolin.iptv.databinding.ActivityCatchupBinding
import com.velvolin.iptv.ui.epg.EpgAdapter
import com.velvolin.iptv.ui.live.CategoryAdapter
import com.velvolin.iptv.ui.live.ChannelAdapter
import kotlinx.coroutines.launch

/**
 * Catch-up TV — same 3-column layout as Live TV: channel CATEGORIES (with counts)
 * → CHANNELS (those with replay) → picked channel's EPG (past programmes).
 */
class CatchupActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCatchupBinding
    private var player: ExoPlayer? = null
    private var channels: List<Catalog.Channel> = emptyList()
    private var current: Catalog.Channel? = null
    private var categoryId: String? = null

    private val categoryAdapter: CategoryAdapter = CategoryAdapter(R.layout.item_category_count) { c, i ->
        categoryAdapter.select(i); loadChannels(c.id)
    }
    /**
     * A second click on the row that is already selected opens fullscreen; the first click only
     * selects it, loads its EPG and starts the inline preview.
     */
    private val channelAdapter: ChannelAdapter = ChannelAdapter { ch, i ->
        if (i == channelAdapter.selected) openFullscreen(ch)
        else { channelAdapter.select(i); loadEpg(ch); playPreview(ch) }
    }
    private val epgAdapter = EpgAdapter { e, _ -> play(e) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCatchupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding.btnBack.setOnClickListener { finish() }
        binding.rvCategories.layoutManager = LinearLayoutManager(this)
        binding.rvCategories.setHasFixedSize(true)
        binding.rvCategories.adapter = categoryAdapter
        binding.rvChannels.layoutManager = LinearLayoutManager(this)
        binding.rvChannels.setHasFixedSize(true)
        binding.rvChannels.adapter = channelAdapter
        binding.rvEpg.layoutManager = LinearLayoutManager(this)
        binding.rvEpg.adapter = epgAdapter
        binding.player.setOnClickListener { current?.let { openFullscreen(it) } }
        BrandManager.applyAccent(binding.buffering)
        loadCategories()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val f = currentFocus ?: return super.dispatchKeyEvent(event)
            // Only keys on rows inside one of the three lists get the column handling; other
            // focused views fall through to default dispatch.
            val parent = listOf(binding.rvChannels, binding.rvCategories, binding.rvEpg)
                .firstOrNull { it.findContainingViewHolder(f) != null } ?: return super.dispatchKeyEvent(event)
            if (parent.handleColumnKey(f, event.keyCode)) return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onStart() {
        super.onStart()
        if (player == null) {
            player = PlayerFactory.build(this).also {
                binding.player.player = it
                it.addListener(listener)
            }
        }
        // Coming back after onStop resumes the preview of the channel whose EPG was last loaded,
        // on the freshly built player.
        current?.let { playPreview(it) }
    }

    override fun onStop() {
        // The player is released in onStop and rebuilt in onStart, so no decoder is held while the
        // screen is hidden; the view's player reference is cleared so it doesn't point at a
        // released instance.
        super.onStop(); player?.release(); player = null; binding.player.player = null
    }

    private fun playPreview(ch: Catalog.Channel) {
        val url = Catalog.liveUrl(this, ch) ?: return
        // Does nothing while the player is null, i.e. between onStop and the next onStart.
        player?.apply { setMediaItem(PlayerFactory.liveItem(this@CatchupActivity, url)); prepare(); playWhenReady = true }
    }

    private fun openFullscreen(ch: Catalog.Channel) {
        val url = Catalog.liveUrl(this, ch) ?: return
        PlayerActivity.start(this, url, ch.name, isLive = true, streamId = ch.streamId, showId = ch.epgId)
    }

    /** Archive (replay) categories, with per-category counts. */
    private fun loadCategories() {
        binding.status.isVisible = true; binding.status.showLoading("Loading…")
        lifecycleScope.launch {
            val cats = runCatching { Catalog.archiveCategories(this@CatchupActivity) }.getOrDefault(emptyList())
            // The status view stays visible and carries the message in place of the lists.
            if (cats.isEmpty()) { binding.status.setText(getString(R.string.no_catchup_channels)); return@launch }
            binding.status.isVisible = false
            categoryAdapter.submit(cats)
            // Counts come from a second call; if it fails the categories still show, just without
            // counts.
            categoryAdapter.setCounts(runCatching { Catalog.archiveCounts(this@CatchupActivity) }.getOrDefault(emptyMap()))
            // The first category is loaded straight away, but the adapter's selection is not set
            // here.
            loadChannels(cats.first().id)
        }
    }

    /** ONLY the replay/catch-up channels in the chosen category. */
    private fun loadChannels(categoryId: String) {
        // Both lists are cleared at once so the old category's channels and EPG never show while
        // the new load is pending.
        channelAdapter.submit(emptyList()); epgAdapter.submit(emptyList())
        this.categoryId = categoryId
        lifecycleScope.launch {
            // Any failure is treated as an empty category rather than surfacing an error.
            val list = runCatching { Catalog.archiveChannelsIn(this@CatchupActivity, categoryId) }.getOrDefault(emptyList())
            // A category picked since then wins.
            if (this@CatchupActivity.categoryId != categoryId) return@launch
            channels = list
            channelAdapter.submit(channels)
            // Focus the first channel; the preview starts when a channel is clicked.
            if (channels.isNotEmpty()) binding.rvChannels.focusFirstRow()
        }
    }

    private fun loadEpg(ch: Catalog.Channel) {
        // Current is set before the async load, so a recording clicked now plays against this
        // channel even while its EPG is still loading.
        current = ch; epgAdapter.submit(emptyList())
        lifecycleScope.launch {
            val now = System.currentTimeMillis()
            val all = runCatching { Catalog.fullEpg(this@CatchupActivity, ch.streamId, ch.epgId, ch.name) }.getOrDefault(emptyList())
            // A channel picked since then wins.
            if (current != ch) return@launch
            // Past programmes, preferring those with an archive, newest first.
            val past = all.filter { it.startMs in 1..now }
            // If no past programme is flagged with an archive, all past ones are shown rather than
            // an empty list, so some may have no recording behind them.
            val rec = past.filter { it.hasArchive }.ifEmpty { past }
                .sortedByDescending { it.startMs }
            if (rec.isEmpty())
                Toast.makeText(this@CatchupActivity, getString(R.string.no_replay_recordings), Toast.LENGTH_SHORT).show()
            epgAdapter.submit(rec)
        }
    }

    /** Play a recording via its catch-up URL. */
    private fun play(e: Catalog.EpgEntry) {
        val ch = current ?: return
        val url = Catalog.catchupUrl(this, ch, e) ?: return
        PlayerActivity.start(this, url, "${ch.name} — ${e.title}")
    }

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) { binding.buffering.isVisible = state == Player.STATE_BUFFERING }
        // Hides the spinner on error, since the state may not leave buffering.
        override fun onPlayerError(error: PlaybackException) { binding.buffering.isVisible = false }
    }
}
