package com.velvolin.iptv.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.LiveSession
import com.velvolin.iptv.core.PlayerFactory
import com.velvolin.iptv.databinding.ActivityGuideBinding
import com.velvolin.iptv.ui.guide.HScrollSync
import com.velvolin.iptv.ui.guide.ObservableHScroll
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * EPG grid guide:
 *   top bar   : back · category selector · date
 *   preview   : live preview player + programme info panel
 *   grid      : one RecyclerView row per channel (channel cell + programme cells);
 *               every row and the time ruler share one horizontal scroll position.
 *
 * Clicking a channel cell previews it; clicking the already-selected channel
 * opens it fullscreen. Clicking a programme that is on now previews the
 * channel; clicking a past programme on a channel with archive plays catch-up.
 *
 * Programme cells are sized proportionally to their duration inside a time
 * window that starts one slot before the current half-hour boundary and spans
 * windowMin minutes. Each row's EPG is loaded lazily when the row is bound.
 */
class GuideActivity : AppCompatActivity() {

    private lateinit var binding: ActivityGuideBinding
    private var player: ExoPlayer? = null

    private var categories: List<Catalog.Category> = emptyList()
    private var channels: List<Catalog.Channel> = emptyList()
    private var catIndex = 0
    private var selectedCh: Catalog.Channel? = null
    private val sync = HScrollSync()
    /** per-channel EPG cache so re-binds don't re-fetch */
    private val epgCache = HashMap<String, List<Catalog.EpgEntry>>()

    // time window (epoch ms)
    private var nowMs = 0L
    private var windowStart = 0L
    private var windowEnd = 0L
    private var pxPerMin = 0f              // horizontal scale, set in onCreate from density
    private val slotMs = 30 * 60_000L      // ruler slot width
    private val windowMin = 8 * 60        // 8 hours = 480 mins

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dayFmt = SimpleDateFormat("EEE d MMM", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // keep the panel on while browsing/previewing
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Five density-independent pixels per minute. A 30-minute slot is therefore 150dp wide and
        // the full 480-minute window is 2400dp.
        pxPerMin = 5f * resources.displayMetrics.density

        nowMs = System.currentTimeMillis()
        // start the grid one slot before the current half-hour boundary; the ruler
        // and every programme block are positioned from these epoch timestamps.
        windowStart = (nowMs / slotMs) * slotMs - slotMs
        windowEnd = windowStart + windowMin * 60_000L

        binding.btnBack.setOnClickListener { finish() }
        binding.btnCategory.setOnClickListener { pickCategory() }

        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.rv.adapter = RowAdapter()
        binding.rulerClock.text = dayFmt.format(Date(nowMs))
        buildRuler()
        // keep the ruler locked to the same horizontal scroll as every grid row
        sync.register(binding.rulerScroll)

        loadCategories()
    }

    override fun onStart() {
        super.onStart()
        // The player is built in onStart and released in onStop, so returning from the fullscreen
        // player gets a fresh instance.
        if (player == null) {
            val p = PlayerFactory.build(this)
            binding.preview.setPlayer(p)
            player = p
        }
    }

    override fun onStop() {
        super.onStop()
        // Releasing in onStop frees the decoder while another activity is in front. The preview is
        // detached so it holds no released player.
        player?.release(); player = null
        binding.preview.setPlayer(null)
    }

    /**
     * UP/DOWN on a channel cell moves focus straight to the neighbouring row's
     * channel cell instead of using RecyclerView's focus search. DOWN on the
     * last row is consumed.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val current = currentFocus
            val currentIsChannel = current?.id == R.id.channel_cell
            val pos = if (currentIsChannel) {
                // currentIsChannel implies current is non-null here. A detached view yields -1,
                // which skips the custom handling.
                binding.rv.findContainingViewHolder(current!!)?.bindingAdapterPosition ?: -1
            } else {
                -1
            }

            if (currentIsChannel && pos != -1) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        val above = pos - 1
                        // UP on the first row falls through to the default focus search, for
                        // example toward the top bar.
                        if (above >= 0) {
                            focusChannelRow(above)
                            return true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        val below = pos + 1
                        if (below < channels.size) focusChannelRow(below)
                        // DOWN is consumed even on the last row, so focus never leaves the channel
                        // column downward.
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // If focus is inside a row but not on its channel cell (i.e. in the
        // programme grid), return it to that row's channel cell; otherwise
        // back exits the guide.
        val f = currentFocus
        val holder = if (f != null) binding.rv.findContainingViewHolder(f) else null
        // Back from a programme cell returns focus to that row's channel cell instead of closing
        // the guide.
        if (f != null && f.id != R.id.channel_cell && holder != null) {
            focusChannelRow(holder.bindingAdapterPosition)
        } else {
            @Suppress("DEPRECATION") super.onBackPressed()
        }
    }

    private fun buildRuler() {
        binding.rulerCells.removeAllViews()
        var t = windowStart
        // One label per 30-minute slot. A 480-minute window gives 16 labels, each 30 * pxPerMin
        // wide, matching the programme cells.
        while (t < windowEnd) {
            val cell = TextView(this).apply {
                text = timeFormat.format(Date(t))
                setTextColor(getColor(R.color.text_muted))
                textSize = 13f
                gravity = Gravity.CENTER_VERTICAL
                val pad = (6 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad, pad, pad)
                layoutParams = ViewGroup.LayoutParams(
                    (30 * pxPerMin).toInt(),   // one ruler slot is 30 minutes
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            }
            binding.rulerCells.addView(cell)
            t += slotMs
        }
    }

    private fun loadCategories() {
        binding.status.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any failure loading categories is treated as an empty list, and the no-channels
            // message is shown.
            categories = runCatching { Catalog.liveCategories(this@GuideActivity) }
                .getOrDefault(emptyList())
            if (categories.isEmpty()) {
                binding.status.text = getString(R.string.no_channels_playlist)
                return@launch
            }
            loadCategory(0)
        }
    }

    private fun loadCategory(index: Int) {
        // Callers only arrive here with a non-empty category list. The clamp keeps an out-of-range
        // index on a valid category.
        catIndex = index.coerceIn(0, categories.size - 1)
        binding.btnCategory.text = categories[catIndex].name + " ▾"
        binding.status.visibility = View.VISIBLE
        binding.status.showLoading(getString(R.string.loading_guide))
        // The cache is keyed by streamId, so it is emptied when a new channel list replaces the
        // old one.
        epgCache.clear()   // programmes belong to the previous category's channels
        val index = catIndex
        lifecycleScope.launch {
            val list = runCatching { Catalog.liveStreams(this@GuideActivity, categories[index].id) }
                .getOrDefault(emptyList())
            // A category picked since then wins.
            if (index != catIndex) return@launch
            channels = list
            // Status text stays visible only when the category has no channels.
            binding.status.visibility = if (channels.isEmpty()) View.VISIBLE else View.GONE
            if (channels.isEmpty()) binding.status.text = getString(R.string.no_channels_here)
            binding.rv.adapter?.notifyDataSetChanged()
            // focus the first channel row once the list has been laid out
            if (channels.isNotEmpty()) binding.rv.post { focusChannelRow(0) }
        }
    }

    /** Focus a channel row, handling recycled rows by scrolling first. */
    private fun focusChannelRow(pos: Int) {
        if (pos !in channels.indices) return
        val immediate = binding.rv.findViewHolderForAdapterPosition(pos)
        if (immediate != null) {
            immediate.itemView.findViewById<View?>(R.id.channel_cell)?.requestFocus()
            return
        }
        // first scroll if needed and let the recycler bind the target row
        binding.rv.scrollToPosition(pos)
        // After scrollToPosition the target holder is bound only on the next layout pass, so the
        // lookup waits for a post. If the holder is still absent, nothing is focused.
        binding.rv.post {
            val holder = binding.rv.findViewHolderForAdapterPosition(pos)
            holder?.itemView?.findViewById<View?>(R.id.channel_cell)?.requestFocus()
        }
    }

    private fun pickCategory() {
        if (categories.isEmpty()) return
        val names = categories.map { it.name }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.category))
            .setItems(names) { _, i -> loadCategory(i) }
            .show()
    }

    /** Programme clicked → update info panel + route to preview (live now) or catch-up (past). */
    private fun onProgram(ch: Catalog.Channel, e: Catalog.EpgEntry, isNow: Boolean) {
        // update the info panel
        binding.infoTitle.text = e.title.ifBlank { ch.name }
        binding.infoTime.text = "${ch.name}   ${formatRange(e)}"
        binding.infoDesc.text = e.desc

        val end = e.endMs
        when {
            isNow -> playPreview(ch)
            // Catch-up only applies to a programme whose end time is known (above 0) and already
            // past, on a channel with an archive. An endMs of 0 falls through to info only.
            end in 1..(nowMs - 1) && ch.hasArchive -> {
                // With no catch-up URL the click only updates the info panel.
                val url = Catalog.catchupUrl(this, ch, e) ?: return
                PlayerActivity.start(this, url, "${ch.name} — ${e.title}")
            }
            else -> Unit // future/unknown data: show info only
        }
    }

    /** Start / switch the in-panel preview to a channel's live stream. */
    private fun playPreview(ch: Catalog.Channel) {
        val url = Catalog.liveUrl(this, ch) ?: return
        // A click that arrives while no player exists is ignored.
        val p = player ?: return
        p.setMediaItem(PlayerFactory.liveItem(this, url))
        p.prepare(); p.playWhenReady = true
    }

    /** Open the channel in the fullscreen player with the current channel list as the live session. */
    private fun openFullscreen(ch: Catalog.Channel) {
        val url = Catalog.liveUrl(this, ch) ?: return
        // indexOf returns -1 for a channel missing from the list. It is clamped to 0 so the
        // session index is never negative.
        LiveSession.set(channels, channels.indexOf(ch).coerceAtLeast(0))
        PlayerActivity.start(this, url, ch.name, true, ch.streamId, ch.epgId)
    }

    private fun formatRange(e: Catalog.EpgEntry): String {
        // Entries without a known start show no time range.
        if (e.startMs <= 0) return ""
        val s = timeFormat.format(Date(e.startMs))
        return if (e.endMs > 0) s + "–" + timeFormat.format(Date(e.endMs)) else s
    }

    /** Build the programme cells for one channel row, aligned to the shared window. */
    private fun buildCells(holder: RowVH, ch: Catalog.Channel, epg: List<Catalog.EpgEntry>) {
        holder.cells.removeAllViews()
        var cursor = windowStart
        // An entry with no end time is treated as lasting one slot (30 minutes) from its start.
        fun endOf(e: Catalog.EpgEntry): Long = if (e.endMs > 0) e.endMs else e.startMs + slotMs
        epg.asSequence()
            .map { it to it.startMs }
            .filter { it.second > 0 && endOf(it.first) > windowStart && it.second < windowEnd }
            .sortedBy { it.second }
            .forEach { (e, start0) ->
                val end = endOf(e)
                // A gap between the previous cell's end and this start becomes an empty spacer, so
                // later cells stay aligned with the ruler.
                if (start0 > cursor) addSpacer(holder.cells, minutes(start0 - cursor))
                // Clip the entry to the window. The 9:30–10:30 example is drawn from 10:00 to
                // 10:30, which is 30 minutes wide.
                val s = maxOf(start0, windowStart); val eEnd = minOf(end, windowEnd)
                val w = minutes(eEnd - s)
                // Entries that are less than a whole minute wide after clipping get no cell, but
                // the cursor still moves past them.
                if (w >= 1) {
                    addCell(holder.cells, ch, e, w, isNow = nowMs in start0 until end)
                }
                // The cursor tracks the clipped end of the last entry drawn, so the trailing
                // spacer only fills whatever is left.
                cursor = eEnd
            }
        if (cursor < windowEnd) addSpacer(holder.cells, minutes(windowEnd - cursor))
        // Posted so the scroll runs after the new cells are laid out. A freshly bound row then
        // lines up with the shared horizontal position.
        holder.hscroll.post { holder.hscroll.scrollTo(sync.scrollX, 0) }
    }

    private fun addCell(into: LinearLayout, ch: Catalog.Channel, e: Catalog.EpgEntry, widthMin: Int, isNow: Boolean) {
        val cell = TextView(this).apply {
            text = e.title.ifBlank { "—" }
            setTextColor(getColor(R.color.white))
            textSize = 13f
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER_VERTICAL
            val pad = (8 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            background = getDrawable(if (isNow) R.drawable.guide_cell_now else R.drawable.guide_cell)
            isFocusable = true; isClickable = true
            setOnClickListener { onProgram(ch, e, isNow) }
        }
        cell.layoutParams = LinearLayout.LayoutParams((widthMin * pxPerMin).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        into.addView(cell)
    }

    private fun addSpacer(into: LinearLayout, widthMin: Int) {
        val v = View(this)
        v.layoutParams = LinearLayout.LayoutParams((widthMin * pxPerMin).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        into.addView(v)
    }

    /**
     * Integer division truncates, so 89 999 ms counts as 1 minute. Cell widths are whole minutes.
     */
    private fun minutes(ms: Long) = (ms / 60_000L).toInt()

    // ── channel rows (the only scrolling list; one shared timeline) ──

    inner class RowAdapter : RecyclerView.Adapter<RowVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowVH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_guide_row, parent, false)
            return RowVH(v)
        }
        override fun getItemCount() = channels.size
        override fun onBindViewHolder(holder: RowVH, position: Int) {
            val ch = channels[position]
            holder.name.text = ch.name
            if (!ch.icon.isNullOrBlank()) holder.logo.load(ch.icon) { placeholder(R.drawable.ic_live); error(R.drawable.ic_live) }
            else { holder.logo.dispose(); holder.logo.setImageResource(R.drawable.ic_live) }

            // D-PAD focuses the row; Enter/click selects the row and previews it
            // in the info panel. OK on the already-selected row opens fullscreen.
            holder.channelCell.setOnClickListener {
                // Channels are matched by streamId. A second click on the selected channel opens
                // fullscreen instead of restarting the preview.
                if (ch.streamId == selectedCh?.streamId) {
                    openFullscreen(ch)
                } else {
                    selectedCh = ch
                    binding.infoTitle.text = ch.name
                    binding.infoTime.text = ""
                    binding.infoDesc.text = ""
                    playPreview(ch)
                }
            }

            holder.cells.removeAllViews()
            // RecyclerView reuses ViewHolders, so the tag names the row's channel and guards stale loads
            holder.itemView.tag = ch.streamId
            val cached = epgCache[ch.streamId]
            if (cached != null) buildCells(holder, ch, cached)
            else {
                lifecycleScope.launch {
                    val epg = runCatching { Catalog.fullEpg(this@GuideActivity, ch.streamId, ch.epgId, ch.name) }
                        .getOrDefault(emptyList())
                    // Failed fetches are stored as an empty list. That row shows only a spacer
                    // until the cache is cleared by a category change.
                    epgCache[ch.streamId] = epg
                    if (holder.itemView.tag == ch.streamId) buildCells(holder, ch, epg)
                }
            }
            // keep this row locked to every other visible row during sideways travel
            sync.register(holder.hscroll)
        }

        override fun onViewRecycled(holder: RowVH) {
            // Recycled rows leave the scroll group so detached views stop receiving scroll
            // updates. onBindViewHolder registers them again.
            sync.unregister(holder.hscroll)
        }
    }

    inner class RowVH(v: View) : RecyclerView.ViewHolder(v) {
        val channelCell: View = v.findViewById(R.id.channel_cell)
        val logo: ImageView = v.findViewById(R.id.logo)
        val name: TextView = v.findViewById(R.id.channel_name)
        val hscroll: ObservableHScroll = v.findViewById(R.id.hscroll)
        val cells: LinearLayout = v.findViewById(R.id.cells)
    }
}
