package com.velvolin.iptv.core

import android.content.Context
import android.util.Base64
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.velvolin.iptv.R
import com.velvolin.iptv.core.CatalogStore.LiveSnapshot
import com.velvolin.iptv.core.CatalogStore.SeriesSnapshot
import com.velvolin.iptv.core.CatalogStore.VodSnapshot
import com.velvolin.iptv.core.xtream.LenientStringAdapter
import com.velvolin.iptv.core.xtream.XtCategory
import com.velvolin.iptv.core.xtream.XtLiveStream
import com.velvolin.iptv.core.xtream.XtSeries
import com.velvolin.iptv.core.xtream.XtSeriesInfo
import com.velvolin.iptv.core.xtream.XtShortEpg
import com.velvolin.iptv.core.xtream.XtUserInfo
import com.velvolin.iptv.core.xtream.XtUserInfoResp
import com.velvolin.iptv.core.xtream.XtVodInfoResp
import com.velvolin.iptv.core.xtream.XtVodStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okio.BufferedSource
import java.io.IOException
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The provider's catalog: an Xtream Codes account (player_api.php) or an M3U playlist, kept in
 * memory and in CatalogStore snapshots per account. Everything suspending is main-safe; the list,
 * count and host calls return empty/null/false instead of throwing.
 */
object Catalog {
    @JsonClass(generateAdapter = true)
    data class Category(val id: String, val name: String)

    /** For M3U playlists streamId is the stream URL itself. */
    @JsonClass(generateAdapter = true)
    data class Channel(
        val streamId: String, val name: String, val icon: String?, val epgId: String?,
        val hasArchive: Boolean, val categoryId: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class Movie(
        val streamId: String, val name: String, val icon: String?, val ext: String?,
        val rating: String?, val added: Long = 0L, val categoryId: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class Show(
        val seriesId: String, val name: String, val cover: String?, val plot: String?,
        val rating: String?, val added: Long = 0L, val categoryId: String? = null,
    )

    data class Episode(val id: String, val episodeNum: String, val season: Int, val title: String, val ext: String?)

    /** Times are epoch ms shifted by the EPG offset; start is the server's own start text, for catch-up. */
    data class EpgEntry(
        val title: String, val desc: String, val startMs: Long, val endMs: Long,
        val hasArchive: Boolean, val start: String?,
    )

    data class MediaInfo(
        val plot: String?, val cast: String?, val director: String?, val genre: String?,
        val year: String?, val rating: String?, val duration: String?, val cover: String?,
        val backdrop: String?, val trailer: String?,
    )

    enum class LineCheck { OK, BAD_CREDENTIALS, UNREACHABLE }

    /**
     * A category id that, like null, selects every item of a section.
     */
    private const val ALL = "__all__"
    /**
     * 24 h in ms; used for the refresh period and the host-check throttle.
     */
    private const val DAY_MS = 86_400_000L

    /** Xtream fields come as strings, numbers or booleans alike. */
    private val xt: Moshi = Moshi.Builder().add(LenientStringAdapter()).build()

    /**
     * Carries the status code so verifyLine can tell 401/403 from other failures.
     */
    private class HttpError(val code: Int) : IOException("HTTP $code")

    // In-memory snapshots of the account named by memKey.
    @Volatile private var memKey: String? = null
    /**
     * All three belong to memKey; mem() clears them together when the account changes.
     */
    @Volatile private var live: LiveSnapshot? = null
    @Volatile private var vod: VodSnapshot? = null
    @Volatile private var shows: SeriesSnapshot? = null

    // ---- playlist -----------------------------------------------------------------------------

    fun isM3u(ctx: Context): Boolean = PlaylistStore.get(ctx)?.type == "m3u"

    fun isXtreamType(ctx: Context): Boolean = PlaylistStore.get(ctx)?.type == "xtream"

    /** An Xtream playlist without a host has to find one first. */
    fun needsHost(ctx: Context): Boolean =
        PlaylistStore.get(ctx)?.let { it.type == "xtream" && it.host.isNullOrBlank() } ?: false

    private fun host(p: PlaylistDto): String? = p.host?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    /**
     * The password is not part of the key, so changing it keeps the same snapshots.
     */
    private fun key(p: PlaylistDto): String =
        if (p.type == "m3u") ProviderHostPolicy.accountKey(null, null, p.url.orEmpty())
        else ProviderHostPolicy.accountKey(null, p.host, p.username.orEmpty())

    /**
     * Cancellation is rethrown so the coroutine can still be cancelled; any other exception is
     * logged and becomes null.
     */
    private suspend fun <T> io(block: suspend () -> T): T? = withContext(Dispatchers.IO) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            HostLog.note("catalog: ${HostLog.err(e)}")
            null
        }
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private fun api(host: String, user: String?, pass: String?, action: String? = null, vararg args: Pair<String, String>): HttpUrl {
        // A host that doesn't parse as an http(s) URL throws, which io() turns into null.
        val b = ("$host/player_api.php".toHttpUrlOrNull() ?: throw IOException("bad host $host")).newBuilder()
            .addQueryParameter("username", user.orEmpty())
            .addQueryParameter("password", pass.orEmpty())
        // Without an action the call answers with the account's user info, which userInfo relies
        // on.
        if (action != null) b.addQueryParameter("action", action)
        args.forEach { (k, v) -> b.addQueryParameter(k, v) }
        return b.build()
    }

    private fun api(p: PlaylistDto, action: String?, vararg args: Pair<String, String>): HttpUrl =
        api(host(p) ?: throw IOException("no host"), p.username, p.password, action, *args)

    private fun <T> read(url: HttpUrl, parse: (BufferedSource) -> T): T =
        Net.http.newCall(Request.Builder().url(url).build()).execute().use { r ->
            if (!r.isSuccessful) throw HttpError(r.code)
            // The response is closed when this block ends, so parse must read everything it needs
            // here.
            parse(r.body!!.source())
        }

    /**
     * A reply that parses to JSON null counts as empty and throws.
     */
    private fun <T> get(url: HttpUrl, type: Type): T =
        read(url) { xt.adapter<T>(type).fromJson(it) } ?: throw IOException("empty reply")

    private fun <T> list(p: PlaylistDto, action: String, item: Class<T>): List<T> =
        get(api(p, action), Types.newParameterizedType(List::class.java, item))

    /**
     * Categories without an id are dropped.
     */
    private fun cats(p: PlaylistDto, action: String): List<Category> =
        list(p, action, XtCategory::class.java).mapNotNull { c -> c.category_id?.let { Category(it, c.category_name.orEmpty()) } }

    private fun userInfo(host: String, user: String?, pass: String?): XtUserInfo? =
        get<XtUserInfoResp>(api(host, user, pass), XtUserInfoResp::class.java).user_info

    /** A refused login comes back as auth 0 or without user_info. */
    private fun accepted(i: XtUserInfo?): Boolean = i != null && i.auth != 0

    // ---- sync and snapshots -------------------------------------------------------------------

    private fun active(ctx: Context): PlaylistDto = PlaylistStore.get(ctx) ?: throw IOException("no playlist")

    /** The memory snapshots, dropped when the active account changed. */
    private fun mem(key: String) {
        // Checked again under the lock so two threads moving to the same key clear only once; the
        // caches are cleared before the new key is set.
        if (memKey != key) synchronized(this) { if (memKey != key) { clearCaches(); memKey = key } }
    }

    private fun fetchLive(ctx: Context): Int {
        val p = active(ctx)
        val now = System.currentTimeMillis()
        val snap = if (p.type == "m3u") {
            // The whole playlist is read in one request; a URL that isn't http(s) throws.
            read(p.url?.toHttpUrlOrNull() ?: throw IOException("bad playlist url")) { parseM3u(it, now) }
        } else {
            // Streams without stream_id are dropped; tv_archive "1" marks catch-up.
            LiveSnapshot(now, cats(p, "get_live_categories"), list(p, "get_live_streams", XtLiveStream::class.java).mapNotNull { s ->
                s.stream_id?.let { Channel(it, s.name.orEmpty(), s.stream_icon, s.epg_channel_id, s.tv_archive == "1", s.category_id) }
            })
        }
        val k = key(p)
        CatalogStore.save(ctx, k, snap)
        // mem() must run before the assignment; otherwise an account change would clear the
        // snapshot just stored.
        mem(k); live = snap
        return snap.chans.size
    }

    private fun fetchVod(ctx: Context): Int {
        val p = active(ctx)
        val snap = VodSnapshot(System.currentTimeMillis(), cats(p, "get_vod_categories"),
            list(p, "get_vod_streams", XtVodStream::class.java).mapNotNull { s ->
                s.stream_id?.let { Movie(it, s.name.orEmpty(), s.stream_icon, s.container_extension, s.rating, s.added?.toLongOrNull() ?: 0L, s.category_id) }
            })
        val k = key(p)
        CatalogStore.save(ctx, k, snap)
        mem(k); vod = snap
        return snap.movies.size
    }

    private fun fetchSeries(ctx: Context): Int {
        val p = active(ctx)
        val snap = SeriesSnapshot(System.currentTimeMillis(), cats(p, "get_series_categories"),
            list(p, "get_series", XtSeries::class.java).mapNotNull { s ->
                s.series_id?.let { Show(it, s.name.orEmpty(), s.cover, s.plot, s.rating, s.last_modified?.toLongOrNull() ?: 0L, s.category_id) }
            })
        val k = key(p)
        CatalogStore.save(ctx, k, snap)
        mem(k); shows = snap
        return snap.shows.size
    }

    /** #EXTINF lines: tvg-id, tvg-logo, group-title and the name after the comma; the next URL line is the stream. */
    private fun parseM3u(src: BufferedSource, now: Long): LiveSnapshot {
        // Keeps groups in the order they first appear in the playlist.
        val cats = LinkedHashMap<String, Category>()
        val chans = ArrayList<Channel>()
        fun attr(s: String, name: String) =
            Regex("$name=\"([^\"]*)\"").find(s)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }
        var info: String? = null
        while (true) {
            val line = src.readUtf8Line()?.trim() ?: break
            // A second #EXTINF before a URL replaces the first; other # lines are skipped and keep
            // the pending info.
            if (line.startsWith("#EXTINF")) info = line
            else if (line.isNotEmpty() && !line.startsWith("#") && info != null) {
                val group = attr(info, "group-title")
                // A channel without group-title gets a null category and shows only under "all".
                if (group != null) cats.getOrPut(group) { Category(group, group) }
                // The name follows the first comma after the last quote, so commas inside
                // attributes don't cut it: `tvg-name="A, B" group-title="News",News HD` gives
                // "News HD". With no quote, it follows the first comma.
                val name = info.substring(info.lastIndexOf('"').coerceAtLeast(0)).substringAfter(',').trim()
                // The URL line is the stream id; M3U channels never have catch-up.
                chans += Channel(line, name, attr(info, "tvg-logo"), attr(info, "tvg-id"), false, group)
                info = null
            }
        }
        return LiveSnapshot(now, cats.values.toList(), chans)
    }

    /** Runs the sections as CatalogSync steps; true iff every step succeeded. */
    suspend fun syncAll(ctx: Context, progress: (String, Int, Int) -> Unit = { _, _, _ -> }): Boolean {
        val p = PlaylistStore.get(ctx)
        val steps = ArrayList<Pair<String, suspend () -> Int>>()
        if (p != null) {
            steps += ctx.getString(R.string.live_tv) to suspend { withContext(Dispatchers.IO) { fetchLive(ctx) } }
            // An M3U playlist has only the live section.
            if (p.type != "m3u") {
                steps += ctx.getString(R.string.movies) to suspend { withContext(Dispatchers.IO) { fetchVod(ctx) } }
                steps += ctx.getString(R.string.series) to suspend { withContext(Dispatchers.IO) { fetchSeries(ctx) } }
            }
        }
        val ok = CatalogSync.run(steps, progress)
        // Stamped only on full success, so after a partial sync maybeRefresh stays due.
        if (ok) Prefs.setCatalogSavedAt(ctx, System.currentTimeMillis())
        return ok
    }

    /** Syncs again once the refresh period (Prefs.refreshDays, 0 = manual) has passed. */
    suspend fun maybeRefresh(ctx: Context) {
        val days = Prefs.refreshDays(ctx)
        // E.g. 3 days is 259,200,000 ms; a savedAt of 0 (never saved) is always due when days > 0.
        if (days > 0 && System.currentTimeMillis() - Prefs.catalogSavedAt(ctx) >= days * DAY_MS) syncAll(ctx)
    }

    suspend fun loadFromDisk(ctx: Context) {
        io {
            // Without a playlist nothing is loaded.
            val k = key(PlaylistStore.get(ctx) ?: return@io)
            mem(k)
            // A missing or unreadable file keeps what memory already holds for this key.
            live = CatalogStore.load(ctx, k, LiveSnapshot::class.java) ?: live
            vod = CatalogStore.load(ctx, k, VodSnapshot::class.java) ?: vod
            shows = CatalogStore.load(ctx, k, SeriesSnapshot::class.java) ?: shows
        }
    }

    /** Memory, then disk, then the provider; null when none has it. */
    private suspend fun liveSnap(ctx: Context): LiveSnapshot? = io {
        val k = key(active(ctx)); mem(k)
        // A failed fetch throws and io() returns null; a successful one has set live.
        live ?: CatalogStore.load(ctx, k, LiveSnapshot::class.java)?.also { live = it } ?: run { fetchLive(ctx); live }
    }

    private suspend fun vodSnap(ctx: Context): VodSnapshot? = io {
        val k = key(active(ctx)); mem(k)
        vod ?: CatalogStore.load(ctx, k, VodSnapshot::class.java)?.also { vod = it } ?: run { fetchVod(ctx); vod }
    }

    private suspend fun seriesSnap(ctx: Context): SeriesSnapshot? = io {
        val k = key(active(ctx)); mem(k)
        shows ?: CatalogStore.load(ctx, k, SeriesSnapshot::class.java)?.also { shows = it } ?: run { fetchSeries(ctx); shows }
    }

    /** A live snapshot with channels exists for the active playlist. */
    fun isPreparedForPlayback(ctx: Context): Boolean = runCatching {
        // The memory snapshot counts only when it belongs to this key; any error reads as false.
        val k = key(PlaylistStore.get(ctx) ?: return false)
        ((if (memKey == k) live else null) ?: CatalogStore.load(ctx, k, LiveSnapshot::class.java))?.chans?.isNotEmpty() == true
    }.getOrDefault(false)

    /**
     * One flag per section of the playlist's type; empty without a playlist.
     */
    private fun cached(ctx: Context): List<Boolean> = runCatching {
        val p = PlaylistStore.get(ctx) ?: return emptyList()
        val k = key(p)
        val types = if (p.type == "m3u") listOf(LiveSnapshot::class.java)
        else listOf(LiveSnapshot::class.java, VodSnapshot::class.java, SeriesSnapshot::class.java)
        types.map { CatalogStore.has(ctx, k, it) }
    }.getOrDefault(emptyList())

    fun hasAnyCache(ctx: Context): Boolean = cached(ctx).any { it }

    /**
     * The emptiness check matters because all() on an empty list is true.
     */
    fun hasFullCache(ctx: Context): Boolean = cached(ctx).let { it.isNotEmpty() && it.all { c -> c } }

    /** The catalog belongs to an old playlist: drop memory and disk and mark it never saved. */
    fun invalidate(ctx: Context) {
        clearCaches()
        AppPaths.wipeCatalogCache(ctx)
        // A savedAt of 0 makes maybeRefresh due at once.
        Prefs.setCatalogSavedAt(ctx, 0L)
    }

    fun clearCaches() {
        live = null; vod = null; shows = null
    }

    // ---- lists --------------------------------------------------------------------------------

    private fun visible(ctx: Context, section: String, cats: List<Category>?, includeHidden: Boolean): List<Category> {
        // includeHidden skips the per-section hidden filter from Prefs.
        val hidden = if (includeHidden) emptySet() else Prefs.hidden(ctx, section)
        return cats.orEmpty().filter { it.id !in hidden }
    }

    suspend fun liveCategories(ctx: Context, includeHidden: Boolean = false): List<Category> =
        visible(ctx, "live", liveSnap(ctx)?.cats, includeHidden)

    suspend fun vodCategories(ctx: Context, includeHidden: Boolean = false): List<Category> =
        visible(ctx, "vod", vodSnap(ctx)?.cats, includeHidden)

    suspend fun seriesCategories(ctx: Context, includeHidden: Boolean = false): List<Category> =
        visible(ctx, "series", seriesSnap(ctx)?.cats, includeHidden)

    private fun all(categoryId: String?) = categoryId == null || categoryId == ALL

    /** Prefs.liveSort: "name" or provider order. */
    suspend fun liveStreams(ctx: Context, categoryId: String?): List<Channel> {
        // Lowercased so sorting by name ignores case.
        val list = liveSnap(ctx)?.chans.orEmpty().filter { all(categoryId) || it.categoryId == categoryId }
        return if (Prefs.liveSort(ctx) == "name") list.sortedBy { it.name.lowercase() } else list
    }

    /** Prefs.catalogSort: "latest" (added, newest first), "az" or provider order. */
    private fun <T> sorted(ctx: Context, list: List<T>, name: (T) -> String, added: (T) -> Long): List<T> =
        when (Prefs.catalogSort(ctx)) {
            "latest" -> list.sortedByDescending(added)
            "az" -> list.sortedBy { name(it).lowercase() }
            else -> list
        }

    suspend fun vodStreams(ctx: Context, categoryId: String?): List<Movie> =
        sorted(ctx, vodSnap(ctx)?.movies.orEmpty().filter { all(categoryId) || it.categoryId == categoryId }, { it.name }, { it.added })

    suspend fun series(ctx: Context, categoryId: String?): List<Show> =
        sorted(ctx, seriesSnap(ctx)?.shows.orEmpty().filter { all(categoryId) || it.categoryId == categoryId }, { it.name }, { it.added })

    /**
     * Items without a category are not counted.
     */
    private fun counts(ids: List<String?>): Map<String, Int> = ids.filterNotNull().groupingBy { it }.eachCount()

    suspend fun liveCounts(ctx: Context): Map<String, Int> = counts(liveSnap(ctx)?.chans.orEmpty().map { it.categoryId })

    suspend fun vodCounts(ctx: Context): Map<String, Int> = counts(vodSnap(ctx)?.movies.orEmpty().map { it.categoryId })

    suspend fun seriesCounts(ctx: Context): Map<String, Int> = counts(seriesSnap(ctx)?.shows.orEmpty().map { it.categoryId })

    /** Live categories with at least one catch-up channel. */
    suspend fun archiveCategories(ctx: Context): List<Category> {
        // Uses the filtered category list, so hidden categories never appear here.
        val withArchive = archiveCounts(ctx).keys
        return liveCategories(ctx).filter { it.id in withArchive }
    }

    suspend fun archiveCounts(ctx: Context): Map<String, Int> =
        counts(liveSnap(ctx)?.chans.orEmpty().filter { it.hasArchive }.map { it.categoryId })

    suspend fun archiveChannelsIn(ctx: Context, categoryId: String): List<Channel> =
        liveSnap(ctx)?.chans.orEmpty().filter { it.hasArchive && it.categoryId == categoryId }

    // ---- details and EPG ----------------------------------------------------------------------

    /** Xtream sends EPG titles and descriptions base64-encoded. */
    private fun b64(s: String?): String = s?.let {
        // Text that isn't valid base64 is shown as it came.
        try { String(Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8) } catch (_: IllegalArgumentException) { it }
    }.orEmpty()

    /** Past and coming programmes of one channel, with their archive flags. */
    suspend fun fullEpg(ctx: Context, streamId: String, epgId: String?, name: String): List<EpgEntry> = io {
        val p = active(ctx)
        // M3U playlists have no EPG.
        if (p.type == "m3u") return@io emptyList()
        get<XtShortEpg>(api(p, "get_simple_data_table", "stream_id" to streamId), XtShortEpg::class.java)
            .epg_listings.orEmpty().map { e ->
                val start = (e.start_timestamp?.toLongOrNull() ?: 0L) * 1000
                val end = (e.stop_timestamp?.toLongOrNull() ?: 0L) * 1000
                // Both ends get the same shift, so the duration is kept.
                EpgEntry(b64(e.title), b64(e.description), EpgTime.shift(ctx, start), EpgTime.shift(ctx, end),
                    e.has_archive == "1", e.start)
            }.sortedBy { it.startMs }
    }.orEmpty()

    suspend fun vodInfo(ctx: Context, vodId: String): MediaInfo? = io {
        val i = get<XtVodInfoResp>(api(active(ctx), "get_vod_info", "vod_id" to vodId), XtVodInfoResp::class.java).info
            ?: return@io null
        MediaInfo(i.plot, i.cast, i.director, i.genre, i.releasedate, i.rating, i.duration, i.movie_image,
            i.backdrop_path?.firstOrNull(), i.youtube_trailer)
    }

    private fun seriesInfo(ctx: Context, seriesId: String): XtSeriesInfo =
        get(api(active(ctx), "get_series_info", "series_id" to seriesId), XtSeriesInfo::class.java)

    suspend fun seriesMeta(ctx: Context, seriesId: String): MediaInfo? = io {
        val i = seriesInfo(ctx, seriesId).info ?: return@io null
        MediaInfo(i.plot, i.cast, i.director, i.genre, i.releaseDate, i.rating, null, i.cover,
            i.backdrop_path?.firstOrNull(), i.youtube_trailer)
    }

    suspend fun episodes(ctx: Context, seriesId: String): List<Episode> = io {
        seriesInfo(ctx, seriesId).episodes.orEmpty().flatMap { (season, eps) ->
            eps.mapNotNull { e ->
                e.id?.let { Episode(it, e.episode_num.orEmpty(), e.season?.toIntOrNull() ?: season.toIntOrNull() ?: 0, e.title.orEmpty(), e.container_extension) }
            }
        }
    }.orEmpty()

    // ---- stream URLs --------------------------------------------------------------------------

    /** {host}/{kind}/{user}/{pass}/{segments...}; null without an Xtream host. */
    private fun streamUrl(ctx: Context, kind: String, vararg segments: String): String? {
        // Null for M3U or without a usable host.
        val p = PlaylistStore.get(ctx)?.takeIf { it.type != "m3u" } ?: return null
        val b = host(p)?.toHttpUrlOrNull()?.newBuilder() ?: return null
        // addPathSegment percent-encodes, so a user or password containing "/" stays one segment.
        b.addPathSegment(kind).addPathSegment(p.username.orEmpty()).addPathSegment(p.password.orEmpty())
        segments.forEach { b.addPathSegment(it) }
        return b.build().toString()
    }

    /** Prefs.effStreamFormat: "m3u8" gives HLS; "ts" and "auto" give MPEG-TS. */
    fun liveUrl(ctx: Context, ch: Channel): String? {
        // M3U channels play their stored URL as is.
        if (isM3u(ctx)) return ch.streamId
        // Every value but "m3u8", including "auto", gives ts.
        val ext = if (Prefs.effStreamFormat(ctx) == "m3u8") "m3u8" else "ts"
        return streamUrl(ctx, "live", "${ch.streamId}.$ext")
    }

    /** A movie without ext (a favourite) takes the cached one, else mp4. */
    fun movieUrl(ctx: Context, m: Movie): String? {
        // Only the memory snapshot is consulted, not the disk.
        val ext = m.ext ?: vod?.movies?.firstOrNull { it.streamId == m.streamId }?.ext ?: "mp4"
        return streamUrl(ctx, "movie", "${m.streamId}.$ext")
    }

    fun episodeUrl(ctx: Context, e: Episode): String? = streamUrl(ctx, "series", "${e.id}.${e.ext ?: "mp4"}")

    /** {host}/timeshift/{user}/{pass}/{minutes}/{yyyy-MM-dd:HH-mm}/{id}.ts, the start in the server's own time. */
    fun catchupUrl(ctx: Context, ch: Channel, e: EpgEntry): String? {
        // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd:HH-mm"; otherwise the shifted startMs is
        // reverted by the offset and formatted in the device's time zone.
        val start = e.start?.takeIf { it.length >= 16 }?.let { it.substring(0, 10) + ":" + it.substring(11, 16).replace(':', '-') }
            ?: SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(e.startMs - EpgTime.offsetMs(ctx)))
        // Whole minutes, truncated: 90 min is 5,400,000 ms / 60,000 = 90; under a minute gives 1.
        val minutes = ((e.endMs - e.startMs) / 60_000L).coerceAtLeast(1L)
        return streamUrl(ctx, "timeshift", "$minutes", start, "${ch.streamId}.ts")
    }

    // ---- account ------------------------------------------------------------------------------

    /** Expiry in epoch ms (null = unlimited or unknown); the last one seen when the provider can't be reached. */
    suspend fun accountExpiry(ctx: Context): Long? {
        // M3U playlists have no expiry.
        val p = PlaylistStore.get(ctx)?.takeIf { it.type != "m3u" } ?: return null
        val info = io { userInfo(host(p) ?: throw IOException("no host"), p.username, p.password) }
            ?: return Prefs.lastExpiryMs(ctx).takeIf { it > 0 }
        // exp_date is in seconds; missing or non-numeric gives null and leaves the stored value as
        // it was.
        val ms = info.exp_date?.toLongOrNull()?.times(1000) ?: return null
        Prefs.setLastExpiryMs(ctx, ms)
        return ms
    }

    /** "active/max" connections of the line, "?" when unknown. */
    suspend fun connectionUsage(ctx: Context): String = io {
        val p = active(ctx)
        val i = userInfo(host(p) ?: throw IOException("no host"), p.username, p.password)
        "${i?.active_cons ?: "?"}/${i?.max_connections ?: "?"}"
    } ?: "?"

    /**
     * Checks an account on [host], or on the panel's hosts when it is blank. Returns the host that
     * answered, without a trailing slash.
     */
    suspend fun verifyLine(ctx: Context, host: String, user: String, pass: String): Pair<LineCheck, String?> {
        // A blank host falls back to the panel's hosts.
        val hosts = host.trim().trimEnd('/').takeIf { it.isNotEmpty() }?.let { listOf(it) } ?: panelHosts(null)
        for (h in hosts) {
            val res = withContext(Dispatchers.IO) {
                try {
                    if (accepted(userInfo(h, user, pass))) LineCheck.OK else LineCheck.BAD_CREDENTIALS
                } catch (e: CancellationException) {
                    throw e
                } catch (e: HttpError) {
                    // Only 401 and 403 mean bad credentials; any other status moves on to the next
                    // host.
                    if (e.code == 401 || e.code == 403) LineCheck.BAD_CREDENTIALS else LineCheck.UNREACHABLE
                } catch (e: Exception) {
                    LineCheck.UNREACHABLE
                }
            }
            // The first definite answer wins, BAD_CREDENTIALS included.
            if (res != LineCheck.UNREACHABLE) return res to h
        }
        return LineCheck.UNREACHABLE to null
    }

    // ---- hosts --------------------------------------------------------------------------------

    /** The hosts the panel allows for this provider (ProviderHostPolicy), primary first. */
    private suspend fun panelHosts(primary: String?): List<String> {
        // A failed panel call passes no provider and no hosts to select from.
        val r = io { Net.device.hosts().body() }
        return ProviderHostPolicy.select(primary, r?.provider_id, r?.hosts.orEmpty()).hosts
    }

    /** Round-trip time in ms of an accepted login on [host], null when it fails. */
    private suspend fun probe(p: PlaylistDto, host: String): Long? = io {
        // The time includes connection setup; nanoTime is monotonic, unlike the wall clock.
        val t0 = System.nanoTime()
        if (accepted(userInfo(host, p.username, p.password))) (System.nanoTime() - t0) / 1_000_000 else null
    }

    /** Stores [host] in the active playlist and its Playlists entry, then drops connections and caches. */
    private fun switchTo(ctx: Context, p: PlaylistDto, host: String) {
        // The stored expiry is kept unchanged.
        PlaylistStore.save(ctx, p.copy(host = host), PlaylistStore.expiresAt(ctx))
        Playlists.all(ctx).firstOrNull { Playlists.isActive(ctx, it) }?.let { Playlists.update(ctx, it.copy(host = host)) }
        HostLog.note("host switched: ${p.host} -> $host")
        Net.resetConnections()
        clearCaches()
    }

    /** The first working host (or the fastest, with [fastest]), persisted when it differs; null if none works. */
    private suspend fun findHost(ctx: Context, fastest: Boolean): String? {
        val p = PlaylistStore.get(ctx)?.takeIf { it.type == "xtream" } ?: return null
        var best: String? = null
        var bestMs = Long.MAX_VALUE
        for (h in panelHosts(host(p))) {
            // Hosts that fail are skipped; without fastest, the first working one ends the loop.
            val ms = probe(p, h) ?: continue
            if (ms < bestMs) { best = h; bestMs = ms }
            if (!fastest) break
        }
        // Stamped even when no host worked, so ensureBestHost waits another day.
        Prefs.setHostCheckedAt(ctx, System.currentTimeMillis())
        // Compared with the normalized current host, so a mere formatting difference is not a
        // switch.
        if (best != null && best != ProviderHostPolicy.normalize(p.host)) switchTo(ctx, p, best)
        return best
    }

    /** The current host, or (with [refresh] or none set) a working one found and stored. */
    suspend fun ensureHost(ctx: Context, refresh: Boolean = false): String? {
        val p = PlaylistStore.get(ctx)?.takeIf { it.type == "xtream" } ?: return null
        // Without refresh, any stored host is returned as is, unprobed.
        if (!refresh) host(p)?.let { return it }
        return findHost(ctx, fastest = false)
    }

    /** Moves to the fastest working host at most once a day; true when the host changed (a full sync is due). */
    suspend fun ensureBestHost(ctx: Context): Boolean {
        val p = PlaylistStore.get(ctx)?.takeIf { it.type == "xtream" } ?: return false
        // Nothing is probed within a day of the last check.
        if (System.currentTimeMillis() - Prefs.hostCheckedAt(ctx) < DAY_MS) return false
        val best = findHost(ctx, fastest = true) ?: return false
        return best != ProviderHostPolicy.normalize(p.host)
    }

    /** Looks for a working host and switches to it; null when none answers. */
    suspend fun fixHost(ctx: Context): String? = findHost(ctx, fastest = false)
}
