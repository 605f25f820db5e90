package com.velvolin.iptv.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.databinding.ActivitySearchBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Unified search across the entire library: Live channels + Movies + Series.
 * Results grouped by type, filtered as you type (debounced).
 */
class SearchActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySearchBinding

    private val adapter = SearchAdapter()
    private val debounce = Handler(Looper.getMainLooper())

    private var channels = emptyList<Catalog.Channel>()
    private var movies = emptyList<Catalog.Movie>()
    private var shows = emptyList<Catalog.Show>()
    private var loaded = false
    private var filterJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.rv.adapter = adapter

        binding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Clearing every pending callback resets the 250 ms window, so only the text that
                // stays still for 250 ms gets filtered, not every keystroke.
                debounce.removeCallbacksAndMessages(null)
                debounce.postDelayed({ filter(s?.toString().orEmpty().trim()) }, 250)
            }
        })

        loadLibrary()
    }

    private fun loadLibrary() {
        binding.status.visibility = View.VISIBLE
        binding.status.showLoading(getString(R.string.loading_library))
        lifecycleScope.launch {
            // Each catalog load fails on its own into an empty list, so one failing source still
            // leaves the other two searchable.
            val c = async { runCatching { Catalog.liveStreams(this@SearchActivity, null) }.getOrDefault(emptyList()) }
            val m = async { runCatching { Catalog.vodStreams(this@SearchActivity, null) }.getOrDefault(emptyList()) }
            val s = async { runCatching { Catalog.series(this@SearchActivity, null) }.getOrDefault(emptyList()) }
            // The three loads run concurrently; awaiting after all are started keeps the total
            // wait near the slowest one, not their sum.
            channels = c.await(); movies = m.await(); shows = s.await()
            loaded = true
            binding.status.text = getString(R.string.type_to_search)
            filter(binding.input.text?.toString().orEmpty().trim())
        }
    }

    private fun filter(q: String) {
        // Keystrokes that land before the three catalog loads finish are dropped here; loadLibrary
        // reruns filter on the current input once all of them are in, so no query is lost.
        if (!loaded) return
        // Cancels the previous background filter so an older, slower query cannot submit its rows
        // after a newer one.
        filterJob?.cancel()
        if (q.isBlank()) { adapter.submit(emptyList()); binding.status.visibility = View.VISIBLE; binding.status.text = getString(R.string.type_to_search); return }
        filterJob = lifecycleScope.launch {
            val rows = withContext(Dispatchers.Default) {
                val out = ArrayList<Row>()
                // Matching ignores case, and each type is capped at 60 rows, so a short query
                // yields at most 180 rows, grouped live, movies, then series.
                channels.asSequence().filter { it.name.contains(q, true) }.take(60)
                    .forEach { channel ->
                        out.add(Row("LIVE", channel.name, channel.icon) open@{
                            // A channel without a playable URL makes the row tap do nothing
                            // instead of opening the player.
                            val url = Catalog.liveUrl(this@SearchActivity, channel) ?: return@open
                            PlayerActivity.start(this@SearchActivity, url, channel.name, true, channel.streamId, channel.epgId)
                        })
                    }
                movies.asSequence().filter { it.name.contains(q, true) }.take(60)
                    .forEach { movie ->
                        out.add(Row("MOVIE", movie.name, movie.icon) open@{
                            val url = Catalog.movieUrl(this@SearchActivity, movie) ?: return@open
                            PlayerActivity.start(this@SearchActivity, url, movie.name)
                        })
                    }
                shows.asSequence().filter { it.name.contains(q, true) }.take(60)
                    .forEach { show ->
                        out.add(Row("SERIES", show.name, show.cover) {
                            startActivity(Intent(this@SearchActivity, SeriesDetailActivity::class.java)
                                .putExtra("series_id", show.seriesId).putExtra("series_name", show.name))
                        })
                    }
                out
            }
            // The status text is always set, but it is only shown when nothing matched.
            binding.status.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            binding.status.text = "No results for “$q”"
            adapter.submit(rows)
        }
    }

    /**
     * The click action is captured per row, so the adapter needs no knowledge of the content type
     * behind it.
     */
    private data class Row(val kind: String, val name: String, val image: String?, val onClick: () -> Unit)

    private inner class SearchAdapter : RecyclerView.Adapter<SearchAdapter.VH>() {
        private val items = ArrayList<Row>()
        @SuppressLint("NotifyDataSetChanged")
        fun submit(list: List<Row>) { items.clear(); items.addAll(list); notifyDataSetChanged() }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val poster: ImageView = v.findViewById(R.id.poster)
            val name: TextView = v.findViewById(R.id.name)
            val kind: TextView = v.findViewById(R.id.kind)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val r = items[position]
            holder.name.text = r.name
            holder.kind.text = r.kind
            // Only live rows get the live icon; movies and series share the movies icon as
            // placeholder and error image.
            val ph = if (r.kind == "LIVE") R.drawable.ic_live else R.drawable.ic_movies
            if (!r.image.isNullOrBlank()) holder.poster.load(r.image) { placeholder(ph); error(ph) }
            else { holder.poster.dispose(); holder.poster.setImageResource(ph) }
            // The listener is reset on every bind so a recycled holder never runs the previous
            // row's action.
            holder.itemView.setOnClickListener { r.onClick() }
        }
    }
}
