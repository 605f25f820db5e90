package com.velvolin.iptv.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Trailer and backdrop for a title from TMDB: the first search hit's YouTube trailer and its
 * backdrop image. The system properties iptv.tmdb_base and iptv.tmdb_img, when set, replace the
 * API and image hosts (runs and tests point them at a local stand-in).
 */
object Tmdb {
    data class Hit(val youtubeKey: String?, val backdrop: String?)

    private val http by lazy {
        OkHttpClient.Builder().dns(Net.resilientDns)
            .connectTimeout(8, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
    }
    private val api get() = (System.getProperty("iptv.tmdb_base") ?: "https://api.themoviedb.org/3").trimEnd('/')
    private val img get() = (System.getProperty("iptv.tmdb_img") ?: "https://image.tmdb.org/t/p/w1280").trimEnd('/')

    /** Null when nothing matches or TMDB cannot be reached. */
    suspend fun trailer(title: String, isSeries: Boolean): Hit? = withContext(Dispatchers.IO) {
        val kind = if (isSeries) "tv" else "movie"
        // Provider names carry a "XX| " prefix and a "(year)" suffix that TMDB titles do not.
        val query = title.substringAfter('|').replace(Regex("\\(\\d{4}\\)"), "").trim()
        if (query.isEmpty()) return@withContext null
        val search = get("$api/search/$kind".toHttpUrl().newBuilder().addQueryParameter("query", query).build().toString())
        val first = search?.optJSONArray("results")?.optJSONObject(0) ?: return@withContext null
        val videos = get("$api/$kind/${first.optLong("id")}/videos")?.optJSONArray("results")
        val key = (0 until (videos?.length() ?: 0)).map { videos!!.getJSONObject(it) }
            .firstOrNull { it.optString("site") == "YouTube" && it.optString("type") == "Trailer" }
            ?.optString("key")?.takeIf { it.isNotBlank() }
        val backdrop = first.optString("backdrop_path").takeIf { it.startsWith("/") }?.let { "$img$it" }
        Hit(key, backdrop)
    }

    private fun get(url: String): JSONObject? = runCatching {
        http.newCall(Request.Builder().url(url).build()).execute().use { r ->
            if (r.isSuccessful) JSONObject(r.body!!.string()) else null
        }
    }.getOrNull()
}
