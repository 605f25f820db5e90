package com.velvolin.iptv.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvolin.iptv.Host
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.Library
import com.velvolin.iptv.core.PlaylistDto
import com.velvolin.iptv.core.PlaylistStore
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
import org.robolectric.annotation.Config
import java.net.ServerSocket

/** Home → Movies / Series: the rails screen against the provider stand-in (stubs/provider.py). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class CinemaTest {
    companion object {
        /**
         * Takes a free port from the system and releases it at once, so provider.py can bind it.
         */
        private val port = ServerSocket(0).use { it.localPort }
        private val base = "http://127.0.0.1:$port"
        private lateinit var provider: Process

        @BeforeClass @JvmStatic fun start() {
            // The detail screens ask TMDB; no TMDB answers here.
            StandIns.tmdb()
            provider = ProcessBuilder("python3", "stubs/provider.py", "$port").redirectErrorStream(true).start()
            // Blocks until the provider's first line of output, so no test starts before that.
            provider.inputStream.bufferedReader().readLine()
        }

        @AfterClass @JvmStatic fun stop() { provider.destroy() }
    }

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val host = Host()

    @Before fun sync() {
        PlaylistStore.save(ctx, PlaylistDto("xtream", "Demo", base, "demo", "demo123"), null)
        // Every test starts signed in with a fresh sync; a failed sync stops the test here.
        runBlocking { assertTrue(Catalog.syncAll(ctx)) }
    }

    /** Rail titles in screen order, and the poster titles of one rail. */
    private fun rails() = host.views().filter { it.parent is ViewGroup && (it.parent as ViewGroup).let { p ->
        p.indexOfChild(it) + 1 < p.childCount && p.getChildAt(p.indexOfChild(it) + 1) is RecyclerView && it is TextView } }
        .map { (it as TextView).text.toString() }

    private fun poster(rail: String, title: String): View {
        // The label must also be a rail title, so a same-named text elsewhere is not picked.
        val label = host.views().first { it is TextView && it.text == rail && rails().contains(rail) }
        val rv = (label.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(label) + 1) } as RecyclerView
        // Only bound children are searched: the poster must be laid out on screen.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title).text == title }
    }

    /**
     * Takes the most recently opened instance of T on the stack.
     */
    private inline fun <reified T : Activity> opened(): T = host.stack.map { it.get() }.filterIsInstance<T>().last()

    @Test fun moviesRailsOpenDetailContinueWatchingAndTheGrid() {
        host.start(VodActivity::class.java)
        host.pump(1000)
        // VodActivity hands over to CinemaActivity, which is then on top.
        assertTrue(host.top is CinemaActivity)
        assertEquals(listOf("Recently added", "Action", "Drama"), rails())

        poster("Action", "Iron Harbor").performClick(); host.pump()
        assertEquals("$base/movie/demo/demo123/5001.mp4", opened<MovieDetailActivity>().intent.getStringExtra("url"))
        // Watched for a while (as the player saves it), then back on the rails.
        Library.saveProgress(ctx, "movie", "5001", "Iron Harbor", null, 600_000, 6_000_000, System.currentTimeMillis(),
            "$base/movie/demo/demo123/5001.mp4")
        host.top!!.finish(); host.pump(1000)
        // Continue watching appears, and comes first, only once progress is saved.
        assertEquals(listOf("Continue watching", "Recently added", "Action", "Drama"), rails())
        // 600 000 of 6 000 000 ms is 10 %.
        assertEquals(10, (poster("Continue watching", "Iron Harbor").findViewById<View>(R.id.progress) as android.widget.ProgressBar).progress)

        host.click("Drama"); host.pump(1000)
        val grid = host.top as VodActivity
        val posters = grid.findViewById<RecyclerView>(R.id.rv_posters)
        assertEquals(listOf("Quiet Rooms"), (0 until posters.childCount).map { posters.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
    }

    @Test fun seriesRailsOpenDetailResumeAndTheGrid() {
        host.start(SeriesActivity::class.java)
        host.pump(1000)
        assertTrue(host.top is CinemaActivity)
        assertEquals(listOf("Recently added", "Crime", "Comedy"), rails())

        poster("Comedy", "Flat Share").performClick(); host.pump()
        opened<SeriesDetailActivity>().intent.let {
            // Opened from a genre rail, the detail is not asked to resume.
            assertEquals("7002" to false, it.getStringExtra("series_id") to it.getBooleanExtra("auto_resume", false))
        }
        // Episode 700102 of series 7001 at 600 000 of 2 400 000 ms. The Continue watching poster
        // is titled with the series, "Night Shift".
        Library.saveProgress(ctx, "ep", "700102", "Cold Case", null, 600_000, 2_400_000, System.currentTimeMillis(),
            "$base/series/demo/demo123/700102.mkv", "7001", "Night Shift")
        // Closes screens until the rails are on top again.
        while (host.top !is CinemaActivity) { host.top!!.finish(); host.pump(500) }
        assertEquals(listOf("Continue watching", "Recently added", "Crime", "Comedy"), rails())
        // From Continue watching the detail screen is asked to resume.
        poster("Continue watching", "Night Shift").performClick(); host.pump()
        opened<SeriesDetailActivity>().intent.let {
            assertEquals("7001" to true, it.getStringExtra("series_id") to it.getBooleanExtra("auto_resume", false))
        }
        while (host.top !is CinemaActivity) { host.top!!.finish(); host.pump(500) }

        host.click("Crime"); host.pump(1000)
        val grid = host.top as SeriesActivity
        val posters = grid.findViewById<RecyclerView>(R.id.rv_posters)
        assertEquals(listOf("Night Shift"), (0 until posters.childCount).map { posters.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
    }
}
