package com.velvolin.iptv.core

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/**
 * Local library store: Favorites, live-channel recents, and watch history
 * (movies/series episodes) with resume positions.
 * Persisted in SharedPreferences as JSON; the image is stored alongside each entry.
 */
object Library {

    private const val PREFS = "trex_library_v2"
    private const val K_FAVS = "favorites"
    private const val K_LIVE_RECENT = "live_recent"
    private const val K_RESUME = "resume"
    private const val K_WATCHED = "watched" // ids finished/marked watched
    private const val MAX_LIVE_RECENT = 10
    private const val MAX_RESUME = 40

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // ---------------- Favorites ----------------------------------------------------------

    /** Key format "type:id". */
    fun favKey(type: String, id: String) = "$type:$id"

    fun favorites(ctx: Context): List<FavItem> {
        // Missing or unparseable JSON yields an empty list instead of throwing. Non-object
        // elements are skipped.
        val arr = runCatching { JSONArray(prefs(ctx).getString(K_FAVS, "[]")) }.getOrElse { JSONArray() }
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            FavItem(o.optString("type"), o.optString("id"), o.optString("title"),
                o.optString("image").ifEmpty { null })
        }
    }

    fun isFavorite(ctx: Context, type: String, id: String) =
        favorites(ctx).any { it.type == type && it.id == id }

    /** Toggles favorite; returns the new state (true = now favorite). */
    fun toggleFavorite(ctx: Context, item: FavItem): Boolean {
        val list = favorites(ctx).toMutableList()
        val idx = list.indexOfFirst { it.type == item.type && it.id == item.id }
        val now = idx < 0
        // New favorites go to the front, and toggling an existing one removes it.
        if (idx >= 0) list.removeAt(idx) else list.add(0, item)
        saveFavorites(ctx, list)
        return now
    }

    private fun saveFavorites(ctx: Context, list: List<FavItem>) {
        val arr = JSONArray()
        list.forEach { f ->
            arr.put(JSONObject().put("type", f.type).put("id", f.id).put("title", f.title)
                .put("image", f.image ?: ""))
        }
        prefs(ctx).edit().putString(K_FAVS, arr.toString()).apply()
    }

    data class FavItem(val type: String, val id: String, val title: String, val image: String?)

    // ---------------- Live recents -------------------------------------------------------

    fun liveRecents(ctx: Context): List<FavItem> {
        val arr = runCatching { JSONArray(prefs(ctx).getString(K_LIVE_RECENT, "[]")) }
            .getOrElse { JSONArray() }
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            FavItem("live", o.optString("id"), o.optString("title"),
                o.optString("image").ifEmpty { null })
        }
    }

    fun recordLiveView(ctx: Context, id: String, name: String, icon: String?) {
        // Blank ids are ignored so they cannot fill the recents.
        if (id.isBlank()) return
        // An existing entry for the id is removed before re-adding, so each channel appears once
        // and moves to the front.
        val list = liveRecents(ctx).filter { it.id != id }.toMutableList()
        list.add(0, FavItem("live", id, name, icon))
        val arr = JSONArray()
        // Only the 10 newest are written. The type is not stored because every entry here is
        // "live".
        list.take(MAX_LIVE_RECENT).forEach { f ->
            arr.put(JSONObject().put("id", f.id).put("title", f.title)
                .put("image", f.image ?: ""))
        }
        prefs(ctx).edit().putString(K_LIVE_RECENT, arr.toString()).apply()
    }

    // ---------------- Watch history / resume --------------------------------------------

    data class Resume(
        val key: String,          // "type:id"
        val type: String,
        val id: String,
        val title: String,
        val image: String?,
        val positionMs: Long,
        val durationMs: Long,
        val updated: Long,
        val url: String,
        val seriesId: String? = null,
        val seriesName: String? = null,
    ) {
        /**
         * Integer math gives, e.g., 45 000 of 60 000 ms as 75. A position past the duration is
         * clamped to 100, and zero duration gives 0 rather than dividing.
         */
        val percent: Int get() = if (durationMs > 0) ((positionMs * 100) / durationMs).toInt().coerceIn(0, 100) else 0
        val finished: Boolean get() = durationMs > 0 && positionMs >= (durationMs * 95 / 100)
    }

    fun saveProgress(
        ctx: Context, type: String, id: String, title: String, image: String?,
        positionMs: Long, durationMs: Long, updated: Long, url: String,
        seriesId: String? = null, seriesName: String? = null,
    ) {
        // Anything shorter than 10 000 ms is dropped before the list is touched, so it never
        // replaces an existing entry or marks anything watched.
        if (positionMs < 10_000) return // positions under 10 s are not stored
        val key = "$type:$id"
        val list = resumeAll(ctx).filter { it.key != key }.toMutableList()
        list.add(0, Resume(key, type, id, title, image, positionMs, durationMs, updated, url, seriesId, seriesName))
        // Finished means position at least 95% of duration; with durationMs 1 000 000 that is pos
        // >= 950 000. Zero or negative duration never counts as finished.
        if (list[0].finished) markWatched(ctx, key)
        // The list is newest-first, so take keeps the 40 most recent saves and drops the oldest.
        saveResume(ctx, list.take(MAX_RESUME))
    }

    fun progressMs(ctx: Context, type: String, id: String): Long {
        val r = resumeAll(ctx).firstOrNull { it.key == "$type:$id" } ?: return 0L
        // A finished entry reports 0 so playback starts from the beginning again.
        return if (r.finished) 0L else r.positionMs
    }

    fun recents(ctx: Context): List<Resume> {
        // Stored order is by save time, but this re-sorts by the caller-supplied updated value.
        return resumeAll(ctx).sortedByDescending { it.updated }
    }

    /** Clears watch history, optionally only one type (movie/ep). */
    fun clearHistory(ctx: Context, type: String? = null) {
        if (type == null) {
            // Clearing everything also drops the watched marks. Favorites and live recents are
            // kept.
            prefs(ctx).edit().remove(K_RESUME).remove(K_WATCHED).apply()
        } else {
            val list = resumeAll(ctx).filter { it.type != type }
            saveResume(ctx, list)
            // Watched keys share the "type:id" format, so the prefix match removes only that
            // type's marks.
            val w = watchedSet(ctx).filterNot { it.startsWith("$type:") }.toSet()
            prefs(ctx).edit().putStringSet(K_WATCHED, w).apply()
        }
    }

    /** One entry per series (the most recently watched episode), movies listed individually. */
    fun recentsBySeries(ctx: Context): List<Resume> {
        val seen = HashSet<String>()
        return recents(ctx).filter {
            val k = if (it.type == "ep") "s:${it.seriesId ?: it.id}" else "m:${it.id}"
            // HashSet.add returns false for a key already seen, so only the first and newest entry
            // per series or movie passes. Episodes with no seriesId are keyed by their own id.
            seen.add(k)
        }
    }

    /** The most recent episode watched for a series. */
    fun lastEpisodeOfSeries(ctx: Context, seriesId: String): Resume? =
        resumeAll(ctx).filter { it.type == "ep" && it.seriesId == seriesId }
            .maxByOrNull { it.updated }

    /** Movie id -> watched% (watched-marked = 100). */
    fun movieProgressMap(ctx: Context): Map<String, Int> {
        val w = watchedSet(ctx)
        return resumeAll(ctx).filter { it.type == "movie" }
            .associate { it.id to (if (it.key in w) 100 else it.percent) }
    }

    /** Series id -> watched% from the most recently watched episode. */
    fun seriesProgressMap(ctx: Context): Map<String, Int> {
        val w = watchedSet(ctx)
        // Episodes without a seriesId are excluded, which is what makes the !! in groupBy hold.
        return resumeAll(ctx).filter { it.type == "ep" && !it.seriesId.isNullOrEmpty() }
            .groupBy { it.seriesId!! }
            .mapValues { (_, eps) ->
                val latest = eps.maxByOrNull { it.updated }!!
                if (latest.key in w) 100 else latest.percent
            }
    }

    // ---------------- Watched state ------------------------------------------------------

    private fun watchedSet(ctx: Context): Set<String> =
        prefs(ctx).getStringSet(K_WATCHED, emptySet()) ?: emptySet()

    private fun markWatched(ctx: Context, key: String) {
        // The stored set is copied before it is changed, because a set returned by getStringSet
        // must not be modified in place.
        val s = watchedSet(ctx).toMutableSet(); s.add(key)
        prefs(ctx).edit().putStringSet(K_WATCHED, s).apply()
    }

    /** episode id → progress% (resume positions + explicit watched=100). */
    fun episodeProgressMap(ctx: Context): Map<String, Int> {
        val m = HashMap<String, Int>()
        resumeAll(ctx).filter { it.type == "ep" }.forEach { m[it.id] = it.percent }
        // This runs after the resume percents are filled in, so a watched mark overrides a partial
        // percent for the same episode.
        watchedSet(ctx).forEach { k -> if (k.startsWith("ep:")) m[k.removePrefix("ep:")] = 100 }
        return m
    }

    /** Progress for an id (-1 if none, 100 if watched). */
    fun progressPercent(ctx: Context, type: String, id: String): Int {
        val k = "$type:$id"
        // A watched mark wins even when the resume entry is gone or shows a lower percent.
        if (k in watchedSet(ctx)) return 100
        return resumeAll(ctx).firstOrNull { it.key == k }?.percent ?: -1
    }

    fun continueWatching(ctx: Context): List<Resume> =
        resumeAll(ctx).filter { !it.finished }.sortedByDescending { it.updated }

    private fun resumeAll(ctx: Context): List<Resume> {
        val arr = runCatching { JSONArray(prefs(ctx).getString(K_RESUME, "[]")) }.getOrElse { JSONArray() }
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            // Missing numeric fields read as 0, so such entries report 0% and are never finished.
            Resume(o.optString("key"), o.optString("type"), o.optString("id"),
                o.optString("title"), o.optString("image").ifEmpty { null },
                o.optLong("pos"), o.optLong("dur"), o.optLong("upd"), o.optString("url"),
                o.optString("series").ifEmpty { null }, o.optString("sname").ifEmpty { null })
        }
    }

    private fun saveResume(ctx: Context, list: List<Resume>) {
        val arr = JSONArray()
        list.forEach { r ->
            arr.put(JSONObject().put("key", r.key).put("type", r.type).put("id", r.id)
                .put("title", r.title).put("image", r.image ?: "")
                .put("pos", r.positionMs).put("dur", r.durationMs).put("upd", r.updated)
                .put("url", r.url).put("series", r.seriesId ?: "").put("sname", r.seriesName ?: ""))
        }
        prefs(ctx).edit().putString(K_RESUME, arr.toString()).apply()
    }
}
