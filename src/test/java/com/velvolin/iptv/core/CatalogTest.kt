package com.velvolin.iptv.core

import android.content.Context
import com.sun.net.httpserver.HttpServer
import com.velvolin.iptv.R
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.net.ServerSocket

/** Catalog against the provider stand-in (stubs/provider.py), started on two free ports. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    companion object {
        /**
         * Opening and closing a socket on port 0 yields a port the OS reports free for the local
         * provider to bind.
         */
        private fun freePort() = ServerSocket(0).use { it.localPort }
        private val port1 = freePort()
        private val port2 = freePort()
        private val host1 = "http://127.0.0.1:$port1"
        private val host2 = "http://127.0.0.1:$port2"
        /**
         * A third free port with nothing listening, so connections to it are refused.
         */
        private val dead = "http://127.0.0.1:${freePort()}"
        private lateinit var provider: Process

        @BeforeClass @JvmStatic fun start() {
            provider = ProcessBuilder("python3", "stubs/provider.py", "$port1", "$port2").redirectErrorStream(true).start()
            // Reading one line blocks until the provider prints. Because stderr is merged, an
            // error line also ends the wait.
            provider.inputStream.bufferedReader().readLine()
        }

        @AfterClass @JvmStatic fun stop() { provider.destroy() }
    }

    private val ctx: Context = RuntimeEnvironment.getApplication()

    /**
     * Saves this playlist as the active one; a null host leaves it without a host.
     */
    private fun xtream(host: String?, pass: String = "demo123") =
        PlaylistStore.save(ctx, PlaylistDto("xtream", "Demo", host, "demo", pass), null)

    private fun fetch(url: String): ByteArray? =
        Net.http.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body!!.bytes() else null }

    /**
     * Clears the caches, so a sync in one test does not answer the next.
     */
    @Before fun reset() = Catalog.clearCaches()

    @Test fun xtreamSyncReloadsFromSnapshotWithCountsAndHiddenCategories() = runBlocking {
        xtream(host1)
        val labels = ArrayList<String>()
        // Each step reports its name, then its name with the item count.
        assertTrue(Catalog.syncAll(ctx) { label, _, _ -> labels += label })
        assertEquals(listOf("Live TV", "Live TV: 5", "Movies", "Movies: 3", "Series", "Series: 2"), labels)
        assertTrue(Prefs.catalogSavedAt(ctx) > 0)

        // Restart: memory gone, and the provider refuses the account, so only the snapshots answer.
        Catalog.clearCaches()
        // The wrong password makes any network call fail, so everything after this comes from the
        // saved snapshots.
        xtream(host1, pass = "wrong")
        Catalog.loadFromDisk(ctx)
        assertTrue(Catalog.isPreparedForPlayback(ctx) && Catalog.hasFullCache(ctx))
        // Hiding category "2" drops it from the default list only; includeHidden still returns all
        // three.
        Prefs.setHidden(ctx, "live", setOf("2"))
        assertEquals(listOf("News", "Kids"), Catalog.liveCategories(ctx).map { it.name })
        assertEquals(3, Catalog.liveCategories(ctx, includeHidden = true).size)
        // Counts cover hidden categories too.
        assertEquals(mapOf("1" to 2, "2" to 2, "3" to 1), Catalog.liveCounts(ctx))
        assertEquals(listOf("101", "102"), Catalog.liveStreams(ctx, "1").map { it.streamId })
        assertEquals(listOf("1"), Catalog.archiveCategories(ctx).map { it.id })
        assertEquals(listOf("201"), Catalog.archiveChannelsIn(ctx, "2").map { it.streamId })
        assertEquals(mapOf("10" to 2, "11" to 1), Catalog.vodCounts(ctx))
        Prefs.setCatalogSort(ctx, "latest")
        assertEquals(listOf("5002", "5001", "5003"), Catalog.vodStreams(ctx, "__all__").map { it.streamId })
        Prefs.setCatalogSort(ctx, "az")
        assertEquals(listOf("Flat Share", "Night Shift"), Catalog.series(ctx, null).map { it.name })

        // invalidate removes the snapshots as well as the memory caches.
        Catalog.invalidate(ctx)
        assertFalse(Catalog.hasAnyCache(ctx))
    }

    @Test fun m3uSyncReloadsFromSnapshot() = runBlocking {
        val url = "$host1/get.php?username=demo&password=demo123&type=m3u_plus"
        PlaylistStore.save(ctx, PlaylistDto("m3u", "M3U", url = url), null)
        val labels = ArrayList<String>()
        assertTrue(Catalog.syncAll(ctx) { label, _, _ -> labels += label })
        assertEquals(listOf("Live TV", "Live TV: 5"), labels)
        Catalog.clearCaches()
        Catalog.loadFromDisk(ctx)
        assertTrue(Catalog.hasFullCache(ctx))
        assertEquals(listOf("News", "Sports", "Kids"), Catalog.liveCategories(ctx).map { it.name })
        val ch = Catalog.liveStreams(ctx, "Sports").first()
        assertEquals("Goal TV", ch.name)
        assertEquals("goal.vv", ch.epgId)
        assertEquals("$host1/live/demo/demo123/201.ts", Catalog.liveUrl(ctx, ch))
        assertTrue(Catalog.fullEpg(ctx, ch.streamId, ch.epgId, ch.name).isEmpty())
    }

    @Test fun urlsEpgArchiveAndAccount() = runBlocking {
        // The trailing slash on the host does not double up in the stream URLs.
        xtream("$host1/")
        val ch = Catalog.liveStreams(ctx, "1").first()
        assertEquals("$host1/live/demo/demo123/101.ts", Catalog.liveUrl(ctx, ch))
        Prefs.setStreamFormat(ctx, "m3u8")
        val hls = Catalog.liveUrl(ctx, ch)!!
        assertEquals("$host1/live/demo/demo123/101.m3u8", hls)
        // A favourite carries no extension; the synced list supplies it.
        Catalog.vodStreams(ctx, null)
        val movieUrl = Catalog.movieUrl(ctx, Catalog.Movie("5002", "Blue Ridge Run", null, null, null))
        assertEquals("$host1/movie/demo/demo123/5002.mkv", movieUrl)
        val ep = Catalog.episodes(ctx, "7001").first { it.season == 2 }
        assertEquals("Return", ep.title)
        val epUrl = Catalog.episodeUrl(ctx, ep)!!
        assertEquals("Xq3bT9v1kLm", Catalog.vodInfo(ctx, "5001")?.trailer)

        val epg = Catalog.fullEpg(ctx, ch.streamId, ch.epgId, ch.name)
        val now = System.currentTimeMillis()
        assertTrue(epg.isNotEmpty() && epg.all { it.title in setOf("Morning Brief", "World Desk", "Market Hour", "Evening Report") })
        // Only programmes that have already ended are marked as archived.
        assertTrue(epg.filter { it.endMs <= now }.all { it.hasArchive } && epg.none { it.endMs > now && it.hasArchive })
        val past = epg.last { it.hasArchive }
        val catchup = Catalog.catchupUrl(ctx, ch, past)!!
        assertTrue(catchup.startsWith("$host1/timeshift/demo/demo123/60/"))
        assertFalse(Catalog.fullEpg(ctx, "102", "city24.vv", "City 24").any { it.hasArchive })
        // The EPG offset moves displayed times only; the catch-up request stays the same.
        Prefs.setEpgOffsetMin(ctx, 60)
        val shifted = Catalog.fullEpg(ctx, ch.streamId, ch.epgId, ch.name).first { it.start == past.start }
        // 60 minutes is 3 600 000 ms.
        assertEquals(past.startMs + 3_600_000, shifted.startMs)
        assertEquals(catchup, Catalog.catchupUrl(ctx, ch, shifted))

        assertTrue(fetch(hls)!!.decodeToString().startsWith("#EXTM3U"))
        for (url in listOf("$host1/live/demo/demo123/101.ts", movieUrl!!, epUrl, catchup))
            // Each stream URL must answer with a first byte of 0x47, the MPEG-TS sync byte.
            assertEquals(url, 0x47.toByte(), fetch(url)?.first())
        assertEquals(1_893_456_000_000L, Catalog.accountExpiry(ctx))
        assertEquals("0/2", Catalog.connectionUsage(ctx))
    }

    @Test fun verifyLineTellsBadCredentialsFromUnreachable() = runBlocking {
        assertEquals(Catalog.LineCheck.OK to host1, Catalog.verifyLine(ctx, "$host1/", "demo", "demo123"))
        assertEquals(Catalog.LineCheck.BAD_CREDENTIALS, Catalog.verifyLine(ctx, host1, "demo", "nope").first)
        // An unreachable host yields no host to use.
        assertEquals(Catalog.LineCheck.UNREACHABLE to null, Catalog.verifyLine(ctx, dead, "demo", "demo123"))
    }

    @Test fun deadHostIsReplacedAndPersisted() = runBlocking {
        // The panel's host list, as the device panel serves it.
        System.setProperty("iptv.api_base", "http://127.0.0.1:8100/")
        val panel = HttpServer.create(InetSocketAddress("127.0.0.1", 8100), 0).apply {
            createContext("/v1/device/hosts") { ex ->
                val body = """{"provider_id":"p1","hosts":[{"url":"$dead","providerId":"p1"},{"url":"$host2","providerId":"p1"}]}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            xtream(dead)
            Playlists.add(ctx, LocalPlaylist("", "Demo", "xtream", dead, "demo", "demo123"))
            assertFalse(Catalog.syncAll(ctx))
            assertEquals(host2, Catalog.fixHost(ctx))
            assertEquals(host2, PlaylistStore.get(ctx)?.host)
            // The replacement also rewrites the host of the matching saved playlist.
            assertEquals(listOf(host2), Playlists.all(ctx).map { it.host })
            assertTrue(Catalog.syncAll(ctx))

            // A playlist with no host needs one, and ensureHost takes it from the panel list.
            xtream(null)
            assertTrue(Catalog.needsHost(ctx))
            assertEquals(host2, Catalog.ensureHost(ctx))
            assertEquals(host2, PlaylistStore.get(ctx)?.host)
        } finally {
            panel.stop(0)
        }
    }

    @Test fun failedStepMakesSyncFalseWhileOthersRun() = runBlocking {
        xtream(host1)
        val labels = ArrayList<String>()
        val ok = Catalog.syncAll(ctx) { label, _, _ ->
            labels += label
            // The provider goes away for the Movies step only.
            if (label == ctx.getString(R.string.movies)) xtream(dead)
            if (label == ctx.getString(R.string.series)) xtream(host1)
        }
        assertFalse(ok)
        assertEquals(listOf("Live TV: 5", "Movies: failed", "Series: 2"), labels.filter { ':' in it })
        // A single failed step leaves the saved-at time at 0.
        assertEquals(0L, Prefs.catalogSavedAt(ctx))
    }
}
