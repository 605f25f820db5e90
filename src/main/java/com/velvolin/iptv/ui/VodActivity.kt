package com.velvolin.iptv.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.CategoryNames
import com.velvolin.iptv.core.Library
import com.velvolin.iptv.core.Prefs
import com.velvolin.iptv.databinding.ActivityCatalogBinding
import com.velvolin.iptv.ui.grid.PosterAdapter
import com.velvolin.iptv.ui.grid.PosterItem
import com.velvolin.iptv.ui.live.CategoryAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Movies: categories + poster grid with Continue Watching / Recently Added /
 *  Favorites pinned. */
class VodActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCatalogBinding
    /**
     * For a category or favorites, poster click indexes line up with this list; in Continue
     * Watching it is empty and contList holds the items.
     */
    private var movies: List<Catalog.Movie> = emptyList()
    private var posterMode: String = ALL_ID
    private var contList: List<Library.Resume> = emptyList()
    private var loadToken = 0   // drops stale async loads

    // --- D-pad grid navigation (categories rail <-> poster columns) ---
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v != null) {
                // Keys are handled only when focus sits inside a row of either list; anything not
                // consumed falls through to the default dispatch.
                if (binding.rvCategories.findContainingViewHolder(v) != null &&
                    binding.rvCategories.handleColumnKey(v, event.keyCode)) return true
                if (binding.rvPosters.findContainingViewHolder(v) != null &&
                    binding.rvPosters.handleGridKey(v, event.keyCode)) return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The idx passed in is a position in whatever list was last submitted, so the lookup list is
     * picked by posterMode: contList for Continue Watching, movies otherwise.
     */
    private val posterAdapter: PosterAdapter = PosterAdapter(onClick = { item, idx ->
        if (posterMode == CONT_ID) {
            // Continue Watching plays straight from the saved resume entry, behind the item's
            // parental lock, and skips the detail screen.
            contList.getOrNull(idx)?.let { r ->
                ParentalGate.openItem(this, "movie:${r.id}") {
                    PlayerActivity.start(this, r.url, r.title,
                        resType = "movie", resId = r.id, resImg = r.image)
                }
            }
        } else movies.getOrNull(idx)?.let { m ->
            ParentalGate.openItem(this, "movie:${m.streamId}") { showMovieInfo(m) }
        }
    }, onLongClick = { item, _ ->
        ParentalGate.longPressMenu(this, item.title,
            isFav = Library.isFavorite(this, "movie", item.id),
            locked = Prefs.isItemLocked(this, "movie:${item.id}"),
            onFavToggle = {
                val now = Library.toggleFavorite(this, Library.FavItem("movie", item.id, item.title, item.image))
                Toast.makeText(this, getString(if (now) R.string.added_fav else R.string.removed_fav),
                    Toast.LENGTH_SHORT).show()
                if (posterMode == FAV_ID) loadMovies(FAV_ID) else posterAdapter.setFavorites(favSet())
            },
            onLockItem = {
                val now = Prefs.toggleItemLock(this, "movie:${item.id}")
                Toast.makeText(this, getString(if (now) R.string.locked else R.string.unlocked),
                    Toast.LENGTH_SHORT).show()
            })
    })

    /** Opens the detail screen for a movie. */
    private fun showMovieInfo(m: Catalog.Movie) {
        val url = Catalog.movieUrl(this, m) ?: return
        MovieDetailActivity.start(this, url, m.streamId, m.name, m.icon)
    }

    private var searchHandle: SectionSearch.Handle? = null
    private val categoryAdapter: CategoryAdapter = CategoryAdapter(R.layout.item_category_count,
        onClick = { cat, pos ->
            ParentalGate.openCategory(this, "vod", cat.id) { searchHandle?.clear(); categoryAdapter.select(pos); loadMovies(cat.id) }
        },
        onLongClick = { cat, pos ->
            if (!cat.id.startsWith("__")) ParentalGate.categoryLockMenu(this, "vod", cat.name, cat.id)
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In the main package, movie browsing goes through CinemaActivity unless
        // this screen was opened from there for browsing.
        if (packageName == "com.velvolin.iptv" &&
            !intent.getBooleanExtra("cinema_browse", false)
        ) {
            // The "series" extra is false so CinemaActivity opens on movies; the early return
            // leaves binding uninitialized, which onResume checks.
            startActivity(Intent(this, CinemaActivity::class.java).putExtra("series", false))
            finish()
            return
        }
        binding = ActivityCatalogBinding.inflate(layoutInflater); setContentView(binding.root)
        binding.screenTitle.text = getString(R.string.movies)
        binding.btnBack.setOnClickListener { finish() }
        if (packageName == "com.velvolin.iptv") {
            // Tapping the title opens the overlay category picker.
            binding.screenTitle.text = "Categories ▾"
            // TV: make the title reachable with the D-pad.
            binding.screenTitle.isFocusable = true
            binding.screenTitle.setOnClickListener {
                CategoryPicker.show(this, series = false, selected = categoryAdapter.selectedItemId()) { cat ->
                    searchHandle?.clear(); val pos = categoryAdapter.selectId(cat.id)
                    // A position under 0 means the id is not in the rail, so no scroll happens,
                    // but the movies still load.
                    if (pos >= 0) binding.rvCategories.scrollToPosition(pos); loadMovies(cat.id)
                    binding.rvPosters.scrollToPosition(0)
                }
            }
        }
        binding.rvCategories.layoutManager = LinearLayoutManager(this)
        binding.rvCategories.setHasFixedSize(true)
        binding.rvCategories.adapter = categoryAdapter
        binding.rvPosters.layoutManager =
            GridLayoutManager(this, Prefs.posterColumns(this, resources.getInteger(R.integer.poster_columns)))
        binding.rvPosters.setHasFixedSize(true)
        binding.rvPosters.adapter = posterAdapter

        // Section-scoped search over the full Movies library.
        searchHandle = SectionSearch.attach(binding.etSearch, lifecycleScope,
            loadAll = { runCatching { Catalog.vodStreams(this, null) }.getOrDefault(emptyList()) },
            onResults = { results ->
                posterMode = ""                 // search results on screen; onResume leaves them alone
                loadToken++                     // a category load still running is dropped
                movies = results
                posterAdapter.submit(results.map { PosterItem(it.streamId, it.name, it.icon) })
            },
            onClear = { categoryAdapter.selectedItemId()?.let { loadMovies(it) } },
            nameOf = { it.name })

        // Cycles the persisted catalog sort order.
        updateSortLabel()
        binding.btnSort.setOnClickListener {
            val cur = Prefs.catalogSort(this)
            // The sort order cycles default → latest → az → default; any unknown stored value
            // starts over at default.
            val next = when (cur) {
                "default" -> "latest"
                "latest" -> "az"
                else -> "default"
            }
            Prefs.setCatalogSort(this, next); updateSortLabel()
            categoryAdapter.selectedItemId()?.let { loadMovies(it) }
        }
        loadCategories()
    }

    private fun updateSortLabel() {
        binding.btnSort.text = when (Prefs.catalogSort(this)) {
            "latest" -> getString(R.string.sort_latest)
            "az" -> getString(R.string.sort_az)
            else -> getString(R.string.sort_default)
        }
    }

    private fun loadCategories() {
        binding.status.visibility = View.VISIBLE; binding.status.showLoading(getString(R.string.loading))
        lifecycleScope.launch {
            val cats = runCatching { Catalog.vodCategories(this@VodActivity) }.getOrDefault(emptyList())
            // With no categories the loading text is swapped for a message and the status view
            // stays visible; the pinned rail is not shown either.
            if (cats.isEmpty()) { binding.status.text = getString(R.string.no_movies_playlist); return@launch }
            binding.status.visibility = View.GONE
            val pinned = listOf(
                Catalog.Category(CONT_ID, getString(R.string.continue_watching)),
                Catalog.Category(RECENT_ID, getString(R.string.recently_added)),
                Catalog.Category(FAV_ID, getString(R.string.favorites))
            )
            categoryAdapter.submit(pinned + CategoryNames.localize(this@VodActivity, cats))
            // Index pinned.size is the first real category, matching cats.first() loaded below
            // when no category was requested.
            categoryAdapter.select(pinned.size)
            // Land on the category requested by the caller, if any.
            val wantCat = intent.getStringExtra("cinema_category")
            // This index works in the rail because it is built as pinned + cats, and localize is
            // assumed to keep order and length.
            val hit = (pinned + cats).indexOfFirst { it.id == wantCat }
            if (hit >= 0) categoryAdapter.select(hit)
            // The !! holds because a hit means some id equalled wantCat, so it is not null.
            loadMovies(if (hit >= 0) wantCat!! else cats.first().id)
            if (intent.getBooleanExtra("cinema_search", false)) {
                binding.etSearch.requestFocus()
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(binding.etSearch, InputMethodManager.SHOW_IMPLICIT)
            }
            // Per-category item counts.
            launch { categoryAdapter.setCounts(Catalog.vodCounts(this@VodActivity)) }
        }
    }

    /** Applies a changed poster column count with a plain re-layout. */
    private fun applyLayoutSpan() {
        val span = Prefs.posterColumns(this, resources.getInteger(R.integer.poster_columns))
        val lm = binding.rvPosters.layoutManager as? GridLayoutManager ?: return
        // The span is only set when it changed, so an unchanged preference does no relayout.
        if (lm.spanCount != span) { lm.spanCount = span; binding.rvPosters.requestLayout() }
    }

    private var resumedOnce = false
    override fun onResume() {
        super.onResume()
        // Binding is not set when onCreate redirected early.
        if (!::binding.isInitialized) return
        applyLayoutSpan()
        // Skip the very first resume: onCreate already started the initial load.
        if (!resumedOnce) { resumedOnce = true; return }
        when (posterMode) {
            // search results are showing; leave them as they are
            "" -> return
            // Pinned views are rebuilt from the library because their contents, not just their
            // markers, may have changed.
            CONT_ID, FAV_ID, RECENT_ID -> { loadMovies(posterMode); return }
        }
        if (movies.isNotEmpty()) {
            val prog = Library.movieProgressMap(this)
            // A movie with no saved progress gets -1.
            posterAdapter.submit(movies.map { PosterItem(it.streamId, it.name, it.icon, prog[it.streamId] ?: -1) })
            posterAdapter.setFavorites(favSet())
        }
    }

    private fun loadMovies(categoryId: String) {
        posterMode = categoryId
        // Each load bumps loadToken; async results from an earlier call see a different token and
        // are dropped, so the last category or search picked wins.
        val token = ++loadToken
        binding.status.visibility = View.GONE
        // Progress is read once on the calling thread and captured by the background work below.
        val prog = Library.movieProgressMap(this)
        when (categoryId) {
            RECENT_ID -> {
                // Synthetic "Recently added": the 30 newest movies by add date.
                binding.status.visibility = View.VISIBLE
                binding.status.showLoading(getString(R.string.loading))
                lifecycleScope.launch {
                    val (recent, items, favSet) = withContext(Dispatchers.Default) {
                        val all = runCatching { Catalog.vodStreams(this@VodActivity, ALL_ID) }
                            .getOrDefault(emptyList())
                        // Newest first by the added value, keeping at most 30; with fewer movies,
                        // all are shown.
                        val recent = all.sortedByDescending { it.added }.take(30)
                        val favs = favSet()
                        Triple(recent, recent.map { PosterItem(it.streamId, it.name, it.icon,
                            prog[it.streamId] ?: -1, favs.contains(it.streamId)) }, favs)
                    }
                    // The RECENT_ID load already set posterMode and the token; a click during the
                    // fetch bumps loadToken, so this result is discarded.
                    if (token != loadToken) return@launch
                    movies = recent
                    posterAdapter.submit(items, favSet)
                    binding.status.visibility = if (recent.isEmpty()) View.VISIBLE else View.GONE
                    if (recent.isEmpty()) binding.status.text = getString(R.string.no_movies_here)
                }
                return
            }
            FAV_ID -> {
                val favs = Library.favorites(this).filter { it.type == "movie" }
                // Favorites are built from stored title and image only, with no catalog lookup, so
                // the two null fields are left empty.
                movies = favs.map { Catalog.Movie(it.id, it.title, it.image, null, null) }
                posterAdapter.submit(movies.map { PosterItem(it.streamId, it.name, it.icon, prog[it.streamId] ?: -1) })
                if (favs.isEmpty()) showEmpty(getString(R.string.no_fav_movies))
                return
            }
            CONT_ID -> {
                contList = Library.recents(this).filter { it.type == "movie" }
                movies = emptyList()
                posterAdapter.submit(contList.map { PosterItem(it.id, it.title, it.image, it.percent) })
                if (contList.isEmpty()) showEmpty(getString(R.string.nothing_watched))
                return
            }
        }
        binding.status.visibility = View.VISIBLE; binding.status.showLoading(getString(R.string.loading))
        lifecycleScope.launch {
            val (loaded, items, favSet) = withContext(Dispatchers.Default) {
                // ALL_ID maps to a null category, which the search loader also uses for the full
                // library.
                val list = runCatching { Catalog.vodStreams(this@VodActivity, if (categoryId == ALL_ID) null else categoryId) }
                    .getOrDefault(emptyList())
                val favs = favSet()
                Triple(list, list.map { PosterItem(it.streamId, it.name, it.icon, prog[it.streamId] ?: -1, favs.contains(it.streamId)) }, favs)
            }
            if (token != loadToken) return@launch   // a newer load (search/category) superseded this
            movies = loaded
            posterAdapter.submit(items, favSet)
            binding.status.visibility = if (movies.isEmpty()) View.VISIBLE else View.GONE
            if (movies.isEmpty()) binding.status.text = getString(R.string.no_movies_here)
        }
    }

    /**
     * Holds movie ids only; type filtering keeps series and channels with the same id from
     * matching.
     */
    private fun favSet(): Set<String> = Library.favorites(this).filter { it.type == "movie" }.map { it.id }.toSet()

    private fun showEmpty(msg: String) { binding.status.text = msg; binding.status.visibility = View.VISIBLE }

    private companion object { const val CONT_ID = "__cont__"; const val RECENT_ID = "__recent__"; const val FAV_ID = "__fav__"; const val ALL_ID = "__all__" }
}
