package com.velvolin.iptv.ui

import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.CategoryNames
import com.velvolin.iptv.core.Library
import com.velvolin.iptv.core.Prefs
import com.velvolin.iptv.ui.grid.PosterItem

internal suspend fun CinemaActivity.loadResult(): Pair<List<CinemaActivity.Entry>, List<CinemaActivity.Rail>> {
        val cats = if (!series) Catalog.vodCategories(this) else Catalog.seriesCategories(this)
        // parental-locked and hidden categories are left out
        val adult = Prefs.parentalCats(this, section)
        // Hidden categories are re-read for each category.
        val visibleCats = cats.filter { it.id !in adult && it.id !in Prefs.hidden(this, section) }
        val visible = visibleCats.map { it.id }.toSet()
        val all = if (!series) Catalog.vodStreams(this, null)
            .map { CinemaActivity.Entry(it.streamId, it.name, it.icon, it.categoryId, it.added, it) }
        else Catalog.series(this, null)
            .map { CinemaActivity.Entry(it.seriesId, it.name, it.cover, it.categoryId, it.added) }
        // Item locks are keyed by kind and id, so the same id can be locked as a movie but not as
        // a series.
        val shown = all.filter { it.category in visible && !Prefs.isItemLocked(this, kind + ":" + it.id) }
        // Only visible, unlocked entries can appear in any rail.
        val videos = shown.associateBy { it.id }
        val favIds = Library.favorites(this).filter { it.type == kind }.map { it.id }.toSet()
        val progress = if (series) Library.seriesProgressMap(this) else Library.movieProgressMap(this)

        // "in progress" = unfinished episode resume rows per series, or unfinished movie resume rows
        val inProgress = if (series)
            // Several episode rows from one series map to the same series id; distinctBy below
            // keeps the first.
            Library.recentsBySeries(this).filter { it.type == "ep" && !it.finished }
        else
            Library.recents(this).filter { it.type == "movie" && !it.finished }

        val rails = mutableListOf<CinemaActivity.Rail>()
        fun tile(e: CinemaActivity.Entry) =
            PosterItem(e.id, e.name, e.image, progress[e.id] ?: -1, e.id in favIds)
        // Episode rows resolve to their series id when present, else their own id; resume rows
        // whose item is hidden or gone are dropped.
        inProgress.mapNotNull { videos[if (series) it.seriesId ?: it.id else it.id] }.distinctBy { it.id }
            .take(20).takeIf { it.isNotEmpty() }?.let {
                rails += CinemaActivity.Rail(getString(R.string.continue_watching), "__cont__", it.map(::tile))
            }
        shown.sortedByDescending { it.added }.take(20).takeIf { it.isNotEmpty() }?.let {
            rails += CinemaActivity.Rail(getString(R.string.recently_added), "__recent__", it.map(::tile))
        }
        shown.filter { it.id in favIds }.take(20).takeIf { it.isNotEmpty() }?.let {
            rails += CinemaActivity.Rail("My List", "__fav__", it.map(::tile))
        }
        val byCat = shown.groupBy { it.category }
        // At most 24 category rails, in the order returned by localize.
        for (c in CategoryNames.localize(this, visibleCats).take(24)) {
            byCat[c.id]?.take(20)?.takeIf { it.isNotEmpty() }?.let {
                rails += CinemaActivity.Rail(c.name, c.id, it.map(::tile))
            }
        }

        // The full visible list is returned alongside the rails for use outside them.
        return shown to rails
    }
