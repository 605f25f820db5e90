package com.velvolin.iptv.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.velvolin.iptv.Host
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.Library
import com.velvolin.iptv.core.PlaylistDto
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

/**
 * The player as the screens open it, against the provider and TMDB stand-ins. The provider's
 * streams are 30 minutes of clock with nothing to decode, so the player runs, seeks and ends.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    companion object {
        private val providerPort = ServerSocket(0).use { it.localPort }
        private val tmdbPort = ServerSocket(0).use { it.localPort }
        private val stands = ArrayList<Process>()

        private fun stand(vararg cmd: String) = ProcessBuilder(*cmd).redirectErrorStream(true).start()
            .also { stands += it; it.inputStream.bufferedReader().readLine() }

        @BeforeClass @JvmStatic fun up() {
            stand("python3", "stubs/provider.py", "$providerPort")
            stand("python3", "stubs/tmdb.py", "$tmdbPort")
            StandIns.tmdb(tmdbPort)
        }

        /**
         * Processes are destroyed without waiting for them to exit.
         */
        @AfterClass @JvmStatic fun down() = stands.forEach { it.destroy() }
    }

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val host = Host()

    /**
     * Each test starts from a freshly saved provider account and cleared caches, so the sync
     * fetches everything from this class's provider.
     */
    @Before fun signIn() = runBlocking {
        // Null stands where pairing passes the panel's expires_at.
        PlaylistStore.save(ctx, PlaylistDto("xtream", "Demo", "http://127.0.0.1:$providerPort", "demo", "demo123"), null)
        Catalog.clearCaches()
        assertTrue(Catalog.syncAll(ctx))
    }

    /**
     * Checks cond up to 100 times and pumps the host by 100 after each miss. It fails naming what
     * never happened.
     */
    private fun pumpUntil(what: String, cond: () -> Boolean) {
        repeat(100) { if (cond()) return; host.pump(100) }
        throw AssertionError("never: $what")
    }

    /** Runs the app's clock forward (the player's too). */
    private fun runFor(d: Duration) { shadowOf(Looper.getMainLooper()).idleFor(d); host.pump() }

    /**
     * Callers check host.top is PlayerActivity first (opened() relies on && short-circuiting),
     * since a screen without R.id.player throws here.
     */
    private fun player(): Player = (host.top!!.findViewById<PlayerView>(R.id.player)).player!!
    /** The player opened [stream] and read it through (a live stream ends where the response does). */
    private fun opened(stream: String) = host.top is PlayerActivity && player().playerError == null &&
        player().currentMediaItem!!.localConfiguration!!.uri.toString().endsWith(stream) &&
        player().playbackState in listOf(Player.STATE_READY, Player.STATE_ENDED)
    private fun title() = host.top!!.findViewById<android.widget.TextView>(R.id.title).text.toString()

    /**
     * first throws NoSuchElementException if no movie has exactly this name.
     */
    private fun movieDetail(name: String): MovieDetailActivity {
        val m = runBlocking { Catalog.vodStreams(ctx, null) }.first { it.name == name }
        return host.start(Intent(ctx, MovieDetailActivity::class.java).putExtra("url", Catalog.movieUrl(ctx, m))
            .putExtra("id", m.streamId).putExtra("name", m.name).putExtra("image", m.icon)) as MovieDetailActivity
    }

    @Test fun movieFromItsDetailScreenComesBackAsContinueWatching() {
        movieDetail("Quiet Rooms")
        host.byId("btn_play")!!.performClick()
        pumpUntil("the movie plays") { host.top is PlayerActivity && player().playbackState == Player.STATE_READY }
        // Two minutes of clock put the playhead near 120_000 ms.
        runFor(Duration.ofMinutes(2))
        host.key(KeyEvent.KEYCODE_BACK)
        assertTrue(host.top is MovieDetailActivity)

        // Continue watching lists the movie with its stream and position, and plays it from there.
        val r = Library.recents(ctx).single { it.type == "movie" }
        assertEquals("5003" to "Quiet Rooms", r.id to r.title)
        // For example, 2 min = 120_000 ms; the upper bound leaves 5 s for the pumping around the
        // seek.
        assertTrue(r.positionMs in 120_000L..125_000L)
        PlayerActivity.start(host.top!!, r.url, r.title, resType = "movie", resId = r.id, resImg = r.image)
        pumpUntil("the movie resumes") { host.top is PlayerActivity && player().playbackState == Player.STATE_READY }
        // The resumed movie starts at the saved position, not from zero.
        assertTrue(player().currentPosition >= r.positionMs)
    }

    @Test fun episodeEndsAndTheNextOneFollows() {
        host.start(Intent(ctx, SeriesDetailActivity::class.java)
            .putExtra(SeriesDetailActivity.EXTRA_ID, "7001").putExtra(SeriesDetailActivity.EXTRA_NAME, "Night Shift"))
        pumpUntil("the episodes show") { host.find("Pilot") != null }
        host.click("Pilot")
        pumpUntil("the first episode plays") { host.top is PlayerActivity && player().playbackState == Player.STATE_READY }
        // The streams run 30 minutes, so 31 minutes carry past the end of the first episode.
        // Auto-play is still on here.
        runFor(Duration.ofMinutes(31))
        pumpUntil("the second episode plays") { title() == "E2  Cold Case" && player().playbackState == Player.STATE_READY }
        // The episode played to its end counts as 100.
        assertEquals(100, Library.episodeProgressMap(ctx)["70010101"])

        // With auto-play off the last episode watched closes the player.
        Prefs.setAutoPlay(ctx, false)
        // Another 31 minutes end the second episode, and with auto-play off the player closes.
        runFor(Duration.ofMinutes(31))
        assertTrue(host.top is SeriesDetailActivity)
        assertEquals("70010102", Library.lastEpisodeOfSeries(ctx, "7001")!!.id)
    }

    @Test fun seriesResumesItsLastEpisodeOnceAlsoWhenItsScreenIsRecreated() {
        // Saved progress is 600_000 of 1_800_000 ms, a third of the way in.
        Library.saveProgress(ctx, "ep", "70010202", "The Leak", null, 600_000, 1_800_000, System.currentTimeMillis(),
            "http://127.0.0.1:$providerPort/series/demo/demo123/70010202.mkv", "7001", "Night Shift")
        host.start(Intent(ctx, SeriesDetailActivity::class.java).putExtra(SeriesDetailActivity.EXTRA_ID, "7001")
            .putExtra(SeriesDetailActivity.EXTRA_NAME, "Night Shift").putExtra(SeriesDetailActivity.EXTRA_RESUME, true))
        pumpUntil("the last episode resumes") { host.top is PlayerActivity }
        host.key(KeyEvent.KEYCODE_BACK)
        // Turned, the screen is built again from the same intent: it stays on the episode list.
        host.stack.last().recreate()
        pumpUntil("the episodes show again") { host.find("Pilot") != null }
        // The rebuilt screen still carries EXTRA_RESUME, yet the player is not opened a second
        // time.
        assertTrue(host.top is SeriesDetailActivity)
    }

    @Test fun liveChannelFromTheGuideZapsAlongItsList() {
        host.start(GuideActivity::class.java)
        pumpUntil("the guide lists channels") { host.find("Velvo News") != null }
        // The first click previews the channel, a second one on its row opens it fullscreen.
        val row = generateSequence(host.find("Velvo News")) { it.parent as? View }.first { it.isClickable }
        // The pump lets the first click take effect before the second one arrives.
        row.performClick(); host.pump(); row.performClick()
        pumpUntil("the channel plays") { opened("/101.ts") }
        assertEquals("Velvo News", title())

        // Channel up steps from stream 101 to 102 within the guide's list.
        host.key(KeyEvent.KEYCODE_CHANNEL_UP)
        pumpUntil("the next channel plays") { opened("/102.ts") }
        assertEquals("City 24", title())
        // The guide's list wraps around.
        host.key(KeyEvent.KEYCODE_CHANNEL_UP)
        pumpUntil("the first channel plays again") { opened("/101.ts") }
    }

    @Test fun trailerFromTmdbOrTheProviderOpens() {
        // TMDB knows this title: its trailer plays inline and opens fullscreen.
        val detail = movieDetail("Iron Harbor")
        pumpUntil("the trailer button shows") { host.byId("btn_trailer")?.visibility == View.VISIBLE }
        val web = detail.findViewById<WebView>(R.id.trailer)
        // The inline trailer page embeds the id TMDB gave.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("videoId:'Ih7Trailer1'"))
        host.byId("btn_trailer")!!.performClick(); host.pump()
        assertEquals("Ih7Trailer1", (host.top as TrailerActivity).intent.getStringExtra("yt_id"))

        // TMDB does not: the provider's trailer id opens, and nothing plays inline.
        val other = movieDetail("Quiet Rooms")
        pumpUntil("the trailer button shows") { other.findViewById<View>(R.id.btn_trailer).visibility == View.VISIBLE }
        // Null here means nothing was ever loaded into the inline WebView.
        assertEquals(null, shadowOf(other.findViewById<WebView>(R.id.trailer)).lastLoadDataWithBaseURL)
        other.findViewById<View>(R.id.btn_trailer).performClick(); host.pump()
        assertEquals("Hn4eRt8YuI2", (host.top as TrailerActivity).intent.getStringExtra("yt_id"))
    }
}
