package com.velvolin.iptv.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.EpisodeSession
import com.velvolin.iptv.core.Library
import com.velvolin.iptv.core.Tmdb
import com.velvolin.iptv.databinding.ActivitySeriesDetailBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * TV show detail: backdrop + season selector + episode rows.
 */
class SeriesDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySeriesDetailBinding
    private var seriesIdValue = ""
    private var seriesNameValue = ""
    private var bySeason: Map<Int, List<Catalog.Episode>> = emptyMap()
    private var seasons: List<Int> = emptyList()
    private var currentSeason = 0
    private var coverUrl: String? = null
    private var autoResumed = false
    /**
     * Missing entries read as -1 through progressOf, which the adapter treats as unwatched.
     */
    private var epProgress: Map<String, Int> = emptyMap() // episode id -> %
    private val adapter = EpisodeAdapter(
        progressOf = { epProgress[it.id] ?: -1 },
    ) { playEpisode(it) }

    private fun refreshProgress(then: () -> Unit) {
        lifecycleScope.launch {
            epProgress = withContext(Dispatchers.IO) { Library.episodeProgressMap(this@SeriesDetailActivity) }
            then()
        }
    }

    private fun playEpisode(e: Catalog.Episode) {
        // An episode without a URL does nothing on click; the session is left untouched.
        val url = Catalog.episodeUrl(this, e) ?: return
        // Queue the whole current season in the player session.
        // Episodes with no resolvable URL are dropped from the queue, so the session list can be
        // shorter than the season shown.
        val season = bySeason[currentSeason].orEmpty().mapNotNull { ep ->
            Catalog.episodeUrl(this, ep)?.let { EpisodeSession.Ep(ep.id, "E${ep.episodeNum}  ${ep.title}", it) }
        }
        EpisodeSession.set(season, seriesIdValue, coverUrl)
        PlayerActivity.start(
            this, url, e.title,
            kind = "ep",
            itemId = e.id,
            poster = coverUrl,
            seriesId = seriesIdValue,
            seriesName = seriesNameValue,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySeriesDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Restored so a recreated screen does not resume the last episode a second time.
        autoResumed = savedInstanceState?.getBoolean(EXTRA_RESUME) ?: false

        val seriesId = intent.getStringExtra(EXTRA_ID).orEmpty()
        seriesIdValue = seriesId
        seriesNameValue = intent.getStringExtra(EXTRA_NAME).orEmpty()
        binding.screenTitle.text = seriesNameValue.ifBlank { getString(R.string.series) }
        binding.btnBack.setOnClickListener { finish() }

        binding.rvEpisodes.layoutManager = LinearLayoutManager(this)
        binding.rvEpisodes.adapter = adapter

        val poster = intent.getStringExtra(EXTRA_COVER)
        if (!poster.isNullOrBlank()) {
            coverUrl = poster
            binding.cover.load(poster)
            binding.backdrop.load(poster)
        }

        lifecycleScope.launch {
            // A failed metadata fetch leaves meta null, so covers from the intent stay and the
            // info text is empty.
            val meta = runCatching { Catalog.seriesMeta(this@SeriesDetailActivity, seriesId) }.getOrNull()
            // A catalog cover replaces the intent cover in coverUrl, so later playback sessions
            // use it.
            meta?.cover?.takeIf { it.isNotBlank() }?.let { coverUrl = it; binding.cover.load(it) }
            (meta?.backdrop ?: meta?.cover)?.takeIf { it.isNotBlank() }?.let { binding.backdrop.load(it) }
            binding.info.text = buildInfo(meta)

            // TMDB trailer and backdrop, falling back to the catalog's trailer.
            val tmdb = runCatching { Tmdb.trailer(intent.getStringExtra(EXTRA_NAME).orEmpty(), isSeries = true) }.getOrNull()
            // Loaded after the catalog backdrop, so the TMDB image wins when both exist.
            tmdb?.backdrop?.takeIf { it.isNotBlank() }?.let { binding.backdrop.load(it) }
            // The TMDB key takes priority; the catalog trailer is used only when TMDB returns no
            // key.
            val trailerId = tmdb?.youtubeKey ?: Trailer.youtubeId(meta?.trailer)
            if (trailerId != null) {
                binding.btnTrailer.visibility = View.VISIBLE
                binding.btnTrailer.setOnClickListener {
                    TrailerActivity.start(this@SeriesDetailActivity, trailerId)
                }
            }
            // Only a TMDB key autoplays inline; a catalog-only trailer is reachable just through
            // the button.
            tmdb?.youtubeKey?.let { key ->
                Trailer.play(binding.trailer, key, { binding.trailer.visibility = View.VISIBLE }, { binding.trailer.visibility = View.GONE })
            }
        }

        binding.status.visibility = View.VISIBLE
        lifecycleScope.launch {
            val eps = runCatching { Catalog.episodes(this@SeriesDetailActivity, seriesId) }.getOrDefault(emptyList())
            if (eps.isEmpty()) {
                binding.status.text = getString(R.string.no_episodes)
                return@launch
            }
            binding.status.visibility = View.GONE
            // toSortedMap orders seasons ascending, so seasons[pos] lines up with the spinner
            // labels and seasons.first() is the lowest season number.
            bySeason = eps.groupBy { it.season }.toSortedMap()
            seasons = bySeason.keys.toList()
            setupSeasons()
            maybeAutoResume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_RESUME, autoResumed)
    }

    /** When asked to auto-resume, jump straight to the last-watched episode. */
    private fun maybeAutoResume() {
        // autoResumed guards against resuming twice if the episode load runs again; the extra must
        // be explicitly true.
        if (autoResumed || !intent.getBooleanExtra(EXTRA_RESUME, false)) return
        val last = Library.lastEpisodeOfSeries(this, seriesIdValue) ?: return
        // find it in the freshly loaded episodes
        val ep = bySeason.values.flatten().firstOrNull { it.id == last.id } ?: return
        autoResumed = true
        showSeason(ep.season)
        // The spinner has an adapter only when there is more than one season, so setSelection is
        // skipped otherwise.
        if (seasons.size > 1) {
            val idx = seasons.indexOf(ep.season)
            if (idx >= 0) binding.seasonSpinner.setSelection(idx)
        }
        playEpisode(ep)
    }

    private fun setupSeasons() {
        if (seasons.size > 1) {
            binding.seasonSpinner.visibility = View.VISIBLE
            val labels = seasons.map { getString(R.string.season_n, it) }
            val sp = ArrayAdapter(this, R.layout.item_spinner, labels)
            sp.setDropDownViewResource(R.layout.item_spinner)
            binding.seasonSpinner.adapter = sp
            binding.seasonSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, idl: Long) {
                    showSeason(seasons[pos])
                }
                override fun onNothingSelected(p: AdapterView<*>?) {}
            }
        } else {
            binding.seasonSpinner.visibility = View.GONE
        }
        // Safe to call first() only because the caller returns early on an empty episode list. The
        // first season is shown even when the spinner will also fire onItemSelected for position
        // 0, which just reloads the same season.
        showSeason(seasons.first())
    }

    private fun showSeason(season: Int) {
        currentSeason = season
        // Progress is reloaded before each submit, so rows are bound against fresh percentages
        // rather than the previous season's map; the season submitted is the one current when the
        // reload ends.
        refreshProgress { adapter.submit(bySeason[currentSeason].orEmpty()) }
    }

    /** Reflect progress made during playback when we return. */
    override fun onResume() {
        super.onResume()
        // Skipped until episodes have loaded, since there is nothing bound yet and the initial
        // load refreshes progress itself.
        if (seasons.isNotEmpty()) refreshProgress { adapter.notifyDataSetChanged() }
    }

    /**
     * The inline trailer stops whenever the screen is hidden, including while the player is in
     * front.
     */
    override fun onStop() { super.onStop(); Trailer.stop(binding.trailer) }
    override fun onDestroy() { super.onDestroy(); binding.trailer.destroy() }

    private class EpisodeAdapter(
        val progressOf: (Catalog.Episode) -> Int,
        val onClick: (Catalog.Episode) -> Unit,
    ) : RecyclerView.Adapter<EpisodeAdapter.VH>() {
        private val items = ArrayList<Catalog.Episode>()

        fun submit(list: List<Catalog.Episode>) {
            items.clear(); items.addAll(list); notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val e = items[position]
            holder.title.text = "E${e.episodeNum}   ${e.title}"

            val pct = progressOf(e)
            when {
                // Exactly 100 shows the watched mark; 1 to 99 shows the bar; 0, -1 or anything
                // outside 0..100 shows neither.
                pct == 100 -> { // fully watched
                    holder.watched.visibility = View.VISIBLE
                    holder.progress.visibility = View.GONE
                }
                pct in 1..99 -> { // in progress
                    holder.watched.visibility = View.GONE
                    holder.progress.visibility = View.VISIBLE
                    holder.progress.progress = pct
                }
                else -> {
                    holder.watched.visibility = View.GONE
                    holder.progress.visibility = View.GONE
                }
            }

            holder.itemView.setOnClickListener { onClick(e) }
        }
        override fun getItemCount() = items.size

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.ep_title)
            val progress: ProgressBar = v.findViewById(R.id.ep_progress)
            val watched: ImageView = v.findViewById(R.id.ep_watched)
        }
    }

    companion object {
        const val EXTRA_ID = "series_id"
        const val EXTRA_NAME = "series_name"
        const val EXTRA_COVER = "series_cover"
        const val EXTRA_RESUME = "auto_resume"
    }

    private fun buildInfo(m: Catalog.MediaInfo?): String {
        if (m == null) return ""
        val parts = ArrayList<String>()
        val meta = listOfNotNull(
            m.year?.takeIf { it.isNotBlank() },
            m.genre?.takeIf { it.isNotBlank() },
            m.rating?.takeIf { it.isNotBlank() && it != "0" }?.let { "★ $it" },
        ).takeIf { it.isNotEmpty() }?.joinToString("  ·  ")
        meta?.let { parts += it }
        m.plot?.takeIf { it.isNotBlank() }?.let { parts += it }
        m.cast?.takeIf { it.isNotBlank() }?.let { parts += getString(R.string.cast_fmt, it) }
        m.director?.takeIf { it.isNotBlank() }?.let { parts += getString(R.string.director_fmt, it) }
        // For example year "2019", genre "Drama" and rating "7.5" with a plot give "2019  ·  Drama
        // ·  ★ 7.5", a blank line, then the plot.
        return parts.joinToString("\n\n")
    }
}
