package com.velvolin.iptv.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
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

/**
 * Series browser: the provider's categories, with the built-in
 * Continue-Watching / Recently-Added / Favorites entries on top.
 */
class SeriesActivity : AppCompatActivity() {

    private lateinit var catalogBinding: ActivityCatalogBinding
    private val posterAdapter: PosterAdapter = PosterAdapter(
        onLongClick = { item, _ ->
            val isFav = Library.isFavorite(this, "series", item.id)
            ParentalGate.longPressMenu(this, item.title, isFav, Prefs.isItemLocked(this, "series:" + item.id),
                {
                    val now = Library.toggleFavorite(this, Library.FavItem("series", item.id, item.title, item.image))
                    Toast.makeText(this, getString(if (now) R.string.added_fav else R.string.removed_fav), Toast.LENGTH_SHORT).show()
                    // In the Favorites view the list itself changes, so it is reloaded; elsewhere
                    // only the heart markers are refreshed.
                    if (posterMode == FAV_ID) loadShows(FAV_ID) else posterAdapter.setFavorites(favSet())
                },
                {
                    val nowLocked = Prefs.toggleItemLock(this, "series:" + item.id)
                    Toast.makeText(this, getString(if (nowLocked) R.string.locked else R.string.unlocked), Toast.LENGTH_SHORT).show()
                })
        },
        onClick = { _, pos ->
            if (posterMode == CONT_ID) {
                // In Continue Watching the grid mirrors contList, so pos indexes it; the series id
                // and name fall back to the entry's own id and title when they are absent, and
                // auto_resume asks the detail screen to pick up where playback stopped.
                contList.getOrNull(pos)?.let {
                    ParentalGate.openItem(this, "series:" + (it.seriesId ?: it.id)) {
                        startActivity(Intent(this, SeriesDetailActivity::class.java)
                            .putExtra("series_id", it.seriesId ?: it.id)
                            .putExtra("series_name", it.seriesName ?: it.title)
                            .putExtra("series_cover", it.image)
                            .putExtra("auto_resume", true))
                    }
                }
            } else {
                // Every other mode mirrors shows by position; getOrNull ignores a click on a
                // position that a newer submit has already removed.
                shows.getOrNull(pos)?.let { s ->
                    ParentalGate.openItem(this, "series:" + s.seriesId) { openShow(s) }
                }
            }
        },
    )
    private val categoryAdapter: CategoryAdapter = CategoryAdapter(R.layout.item_category_count,
        onLongClick = { cat, _ -> if (!cat.id.startsWith("__")) ParentalGate.categoryLockMenu(this, "series", cat.name, cat.id) },
        onClick = { cat, pos ->
            ParentalGate.openCategory(this, "series", cat.id) {
                searchHandle?.clear()
                categoryAdapter.select(pos); loadShows(cat.id)
            } })

    private var shows: List<Catalog.Show> = emptyList()
    private var posterMode = ALL_ID
    private var contList: List<Library.Resume> = emptyList()
    private var loadToken = 0
    private var searchHandle: SectionSearch.Handle? = null
    private var resumedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In this package the series screen is reached through the cinema screen; only a launch
        // carrying cinema_browse stays here, and finish() with return stops the rest of setup from
        // running on a closing activity.
        if (packageName == "com.velvolin.iptv"
            && !intent.getBooleanExtra("cinema_browse", false)) {
            startActivity(Intent(this, CinemaActivity::class.java)
                .putExtra("series", true))
            finish(); return
        }
        catalogBinding = ActivityCatalogBinding.inflate(layoutInflater)
        setContentView(catalogBinding.root)
        catalogBinding.screenTitle.setText(getString(R.string.series))
        catalogBinding.btnBack.setOnClickListener { finish() }
        if (packageName == "com.velvolin.iptv") {
            catalogBinding.screenTitle.text = "Categories ▾"
            catalogBinding.screenTitle.isFocusable = true
            catalogBinding.screenTitle.setOnClickListener {
                CategoryPicker.show(this, series = true, selected = categoryAdapter.selectedItemId()) { picked ->
                    searchHandle?.clear()
                    // selectId returns -1 for an id not in the list, in which case nothing is
                    // scrolled.
                    categoryAdapter.selectId(picked.id).takeIf { it >= 0 }?.let { catalogBinding.rvCategories.scrollToPosition(it) }
                    loadShows(picked.id)
                    catalogBinding.rvPosters.scrollToPosition(0)
                }
            }
        }

        catalogBinding.rvCategories.layoutManager = LinearLayoutManager(this)
        catalogBinding.rvCategories.setHasFixedSize(true)
        catalogBinding.rvCategories.adapter = categoryAdapter

        val cols = Prefs.posterColumns(this, resources.getInteger(R.integer.poster_columns))
        catalogBinding.rvPosters.layoutManager = GridLayoutManager(this, cols)
        catalogBinding.rvPosters.setHasFixedSize(true)
        catalogBinding.rvPosters.adapter = posterAdapter

        searchHandle = SectionSearch.attach(
            catalogBinding.etSearch, lifecycleScope,
            loadAll = { runCatching { Catalog.series(this, null) }.getOrElse { emptyList() } },
            onResults = { list ->
                posterMode = ""                      // search results are their own mode (not a pill)
                loadToken++                          // a category load still running is dropped
                shows = list
                posterAdapter.submit(shows.map { PosterItem(it.seriesId, it.name, it.cover) })
            },
            onClear = {
                // back to the current category's shows
                categoryAdapter.selectedItemId()?.let { loadShows(it) }
            },
            nameOf = { it.name },
        )

        // Sort cycles Default -> Latest -> A-Z.
        updateSortLabel()
        catalogBinding.btnSort.setOnClickListener {
            // Any unknown stored value restarts the cycle at "default".
            Prefs.setCatalogSort(this, when (Prefs.catalogSort(this)) {
                "default" -> "latest"
                "latest" -> "az"
                else -> "default"
            })
            // The current category reloads so the new order takes effect; during a search,
            // selectedItemId still names the category, so search results are replaced.
            updateSortLabel(); categoryAdapter.selectedItemId()?.let { loadShows(it) }
        }

        loadCategories()
    }

    private fun updateSortLabel() {
        catalogBinding.btnSort.text = when (Prefs.catalogSort(this)) {
            "latest" -> getString(R.string.sort_latest)
            "az" -> getString(R.string.sort_az)
            else -> getString(R.string.sort_default)
        }
    }

    private fun loadCategories() {
        catalogBinding.status.visibility = View.VISIBLE
        catalogBinding.status.showLoading(getString(R.string.loading))
        lifecycleScope.launch {
            val cats = runCatching { Catalog.seriesCategories(this@SeriesActivity) }
                .getOrElse { emptyList() }
            // Without categories the status text stays visible and no shows or counts are loaded.
            if (cats.isEmpty()) {
                catalogBinding.status.text = getString(R.string.no_series_playlist)
                return@launch
            }
            catalogBinding.status.visibility = View.GONE

            val builtIns = listOf(
                Catalog.Category(CONT_ID, getString(R.string.continue_watching)),
                Catalog.Category(RECENT_ID, getString(R.string.recently_added)),
                Catalog.Category(FAV_ID, getString(R.string.favorites)),
            )
            // Provider categories get localized labels.
            val all = builtIns + CategoryNames.localize(this@SeriesActivity, cats)
            // The three built-in entries come first, so provider categories start at index
            // builtIns.size.
            categoryAdapter.submit(all)
            categoryAdapter.select(builtIns.size)

            // Optional category to open first, passed in the intent.
            val wantCat = intent.getStringExtra("cinema_category")
            // The index is looked up in builtIns + cats, which lines up with the submitted list
            // only because localize keeps one entry per category in the same order; a null extra
            // never matches, since every category id is a string.
            val targetIdx = (builtIns + cats).indexOfFirst { it.id == wantCat }
            if (targetIdx >= 0) categoryAdapter.select(targetIdx)
            // With no matching extra the first provider category loads, while the row at
            // builtIns.size (the first provider row) is highlighted; cats is non-empty here, so
            // first() cannot throw.
            loadShows(if (targetIdx >= 0) wantCat!! else cats.first().id)
            if (intent.getBooleanExtra("cinema_search", false)) {
                catalogBinding.etSearch.requestFocus()
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(catalogBinding.etSearch, InputMethodManager.SHOW_IMPLICIT)
            }

            // Per-category counts load in the background and paint onto the
            // rows; the user can browse in the meantime.
            launch {
                val counts = Catalog.seriesCounts(this@SeriesActivity)
                categoryAdapter.setCounts(counts)
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val f = currentFocus
            if (f != null) {
                // Key handling goes to the list that holds the focused view; events it does not
                // consume fall through to the default dispatch.
                if (catalogBinding.rvCategories.findContainingViewHolder(f) != null &&
                    catalogBinding.rvCategories.handleColumnKey(f, event.keyCode)) return true
                if (catalogBinding.rvPosters.findContainingViewHolder(f) != null &&
                    catalogBinding.rvPosters.handleGridKey(f, event.keyCode)) return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Apply the poster-columns preference to the grid. A matching span count
     * means no relayout.
     */
    private fun applyLayoutSpan() {
        val cols = Prefs.posterColumns(this, resources.getInteger(R.integer.poster_columns))
        val lm = catalogBinding.rvPosters.layoutManager as? GridLayoutManager
        // Only a changed span count triggers a relayout, so returning from settings without a
        // change costs nothing.
        if (lm != null && lm.spanCount != cols) {
            lm.spanCount = cols
            catalogBinding.rvPosters.requestLayout()
        }
    }

    override fun onResume() {
        super.onResume()
        // onCreate may have finished early after redirecting, leaving the binding unset.
        if (!::catalogBinding.isInitialized) return
        applyLayoutSpan()
        // First resume is the initial load; later resumes reflect progress changes.
        if (!resumedOnce) { resumedOnce = true; return }
        // Built-in views are rebuilt fully, since progress, favorites and recents may have changed
        // on another screen; a provider category only refreshes progress and favorite markers on
        // the shows already held, with -1 meaning no progress.
        when (posterMode) {
            CONT_ID, FAV_ID, RECENT_ID -> loadShows(posterMode)
            "" -> return // search results — don't clobber them on back-navigation
            else -> {
                if (shows.isNotEmpty()) {
                    val progressMap = Library.seriesProgressMap(this)
                    posterAdapter.submit(shows.map { PosterItem(it.seriesId, it.name, it.cover, progressMap[it.seriesId] ?: -1) })
                    posterAdapter.setFavorites(favSet())
                }
            }
        }
    }

    private fun loadShows(categoryId: String) {
        posterMode = categoryId
        // Each load bumps the token; a coroutine that finishes after a newer selection sees a
        // different value and drops its results, so a slow category cannot overwrite a faster
        // later one.
        val token = ++loadToken            // drop results from a superseded selection
        catalogBinding.status.visibility = View.GONE
        val progressMap = Library.seriesProgressMap(this)

        when (categoryId) {
            CONT_ID -> {
                // Continue Watching shows episodes only, grouped by series; its rows come from
                // contList, not shows, so shows is emptied to keep the click handler from indexing
                // the wrong list.
                contList = Library.recentsBySeries(this).filter { it.type == "ep" }
                shows = emptyList()
                posterAdapter.submit(contList.map { PosterItem(it.seriesId ?: it.id, it.seriesName ?: it.title, it.image, it.percent) })
                if (contList.isEmpty()) showEmpty(getString(R.string.nothing_watched))
                return
            }
            FAV_ID -> {
                val favs = Library.favorites(this).filter { it.type == "series" }
                // Favorites carry only id, title and image, so the remaining show fields are null.
                shows = favs.map { Catalog.Show(it.id, it.title, it.image, null, null) }
                posterAdapter.submit(shows.map { PosterItem(it.seriesId, it.name, it.cover, progressMap[it.seriesId] ?: -1) })
                if (favs.isEmpty()) showEmpty(getString(R.string.no_fav_series))
                return
            }
            RECENT_ID -> {
                catalogBinding.status.visibility = View.VISIBLE
                catalogBinding.status.showLoading(getString(R.string.loading))
                // Off the main thread: pick, map and favSet.
                lifecycleScope.launch {
                    val (picked, items, favs) = withContext(Dispatchers.Default) {
                        val recent = runCatching { Catalog.series(this@SeriesActivity, ALL_ID) }
                            .getOrElse { emptyList() }.sortedByDescending { it.added }.take(30)
                        val favSet = favSet()
                        Triple(recent, recent.map { PosterItem(it.seriesId, it.name, it.cover, progressMap[it.seriesId] ?: -1, it.seriesId in favSet) }, favSet)
                    }
                    // Same supersede check as the general path: a newer selection made while the
                    // recent list was being built wins.
                    if (token != loadToken) return@launch
                    shows = picked
                    posterAdapter.submit(items, favs)
                    catalogBinding.status.visibility = if (shows.isEmpty()) View.VISIBLE else View.GONE
                    if (shows.isEmpty()) catalogBinding.status.text = getString(R.string.no_series_here)
                }
                return
            }
        }

        catalogBinding.status.visibility = View.VISIBLE
        catalogBinding.status.showLoading(getString(R.string.loading))
        lifecycleScope.launch {
            // Off the main thread: load, map and favSet.
            val cat = if (categoryId == ALL_ID) null else categoryId
            val (picked, items, favs) = withContext(Dispatchers.Default) {
                val loaded = runCatching { Catalog.series(this@SeriesActivity, cat) }
                    .getOrElse { emptyList() }
                val favSet = favSet()
                Triple(loaded, loaded.map { PosterItem(it.seriesId, it.name, it.cover, progressMap[it.seriesId] ?: -1, it.seriesId in favSet) }, favSet)
            }
            if (token != loadToken) return@launch   // superseded by a newer selection
            shows = picked
            posterAdapter.submit(items, favs)
            catalogBinding.status.visibility = if (shows.isEmpty()) View.VISIBLE else View.GONE
            if (shows.isEmpty()) catalogBinding.status.text = getString(R.string.no_series_here)
        }
    }

    /**
     * Built fresh from Library on every call, so it reflects toggles made just before.
     */
    private fun favSet(): Set<String> =
        Library.favorites(this).filter { it.type == "series" }.map { it.id }.toSet()

    private fun showEmpty(msg: String) { catalogBinding.status.text = msg; catalogBinding.status.visibility = View.VISIBLE }

    private fun openShow(s: Catalog.Show) {
        startActivity(Intent(this, SeriesDetailActivity::class.java)
            .putExtra("series_id", s.seriesId).putExtra("series_name", s.name).putExtra("series_cover", s.cover))
    }

    private companion object {
        const val ALL_ID = "__all__"
        const val CONT_ID = "__cont__"
        const val RECENT_ID = "__recent__"
        const val FAV_ID = "__fav__"
    }
}
