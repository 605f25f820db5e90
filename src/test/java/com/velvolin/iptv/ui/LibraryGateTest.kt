package com.velvolin.iptv.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.velvolin.iptv.Host
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.Library
import com.velvolin.iptv.core.LocalPlaylist
import com.velvolin.iptv.core.Playlists
import com.velvolin.iptv.core.PlaylistDto
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

/**
 * Parental locks and the playlists screen, against the provider stand-in. The screens are named
 * as the manifest names them, like AppHost does, as they join the build with Live and Cinema.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryGateTest {
    companion object {
        /**
         * Screens are started by class name string, not by class reference.
         */
        private const val UI = "com.velvolin.iptv.ui"
        private val port = ServerSocket(0).use { it.localPort }
        private lateinit var provider: Process

        @BeforeClass @JvmStatic fun up() {
            provider = ProcessBuilder("python3", "stubs/provider.py", "$port").redirectErrorStream(true).start()
            provider.inputStream.bufferedReader().readLine()
        }

        @AfterClass @JvmStatic fun down() = provider.destroy()
    }

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val host = Host()
    private val xtream = PlaylistDto("xtream", "Demo", "http://127.0.0.1:$port", "demo", "demo123")

    private fun signIn() = runBlocking {
        PlaylistStore.save(ctx, xtream, null)
        // Clears the previous test's catalog so the sync loads this playlist afresh.
        Catalog.clearCaches()
        assertTrue(Catalog.syncAll(ctx))
    }

    private fun pin(code: String) {
        // The PIN dialog is on top, so its field is the last EditText.
        host.views().filterIsInstance<EditText>().last().setText(code)
        host.click(ctx.getString(R.string.ok))
    }

    /** Picks an entry of the list dialog on top. */
    private fun item(text: String) {
        val v = host.find(text)!!
        // Walks up the parents to the ListView that holds the entry.
        val list = generateSequence(v) { it.parent as? View }.filterIsInstance<ListView>().first()
        list.performItemClick(v, list.getPositionForView(v), 0); host.pump()
    }

    @Test fun lockedCategoryAsksForThePinAndRefusesAWrongOne() {
        signIn()
        Prefs.setParentalPin(ctx, "1234")
        host.start(Intent().setClassName(ctx, "$UI.VodActivity").putExtra("cinema_browse", true))
        host.pump(1000)
        assertNotNull(host.find("Iron Harbor"))

        // Long press locks the category, after the PIN.
        host.longClick("Drama")
        item(ctx.getString(R.string.lock_category))
        pin("1234")
        // The Drama category is stored by its provider id, "11".
        assertEquals(setOf("11"), Prefs.parentalCats(ctx, "vod"))

        host.click("Drama")
        pin("0000")
        assertEquals(ctx.getString(R.string.wrong_pin), host.toast())
        // A wrong PIN keeps the category closed, so its movie is not listed.
        assertNull(host.find("Quiet Rooms"))

        host.click("Drama")
        pin("1234")
        host.pump(1000)
        assertNotNull(host.find("Quiet Rooms"))
    }

    @Test fun lockedMovieInContinueWatchingAsksForThePin() {
        signIn()
        Prefs.setParentalPin(ctx, "1234")
        Prefs.toggleItemLock(ctx, "movie:5001")
        Library.saveProgress(ctx, "movie", "5001", "Iron Harbor", null, 600_000, 6_000_000, System.currentTimeMillis(),
            "http://127.0.0.1:$port/movie/demo/demo123/5001.mp4")
        // "__cont__" opens the grid on Continue watching.
        host.start(Intent().setClassName(ctx, "$UI.VodActivity").putExtra("cinema_browse", true).putExtra("cinema_category", "__cont__"))
        host.pump(1000)
        host.click("Iron Harbor")
        pin("0000")
        assertEquals(ctx.getString(R.string.wrong_pin), host.toast())
        // A wrong PIN keeps the grid on top; no player opens.
        assertEquals("$UI.VodActivity", host.top!!.javaClass.name)
        host.click("Iron Harbor")
        pin("1234")
        // The right PIN goes straight to the player.
        assertEquals("$UI.PlayerActivity", host.top!!.javaClass.name)
    }

    @Test fun switchingPlaylistsReloadsTheOtherCatalog() {
        val m3u = Playlists.add(ctx, LocalPlaylist("", "Demo M3U", "m3u",
            url = "http://127.0.0.1:$port/get.php?username=demo&password=demo123&type=m3u_plus"))
        // The xtream entry is active and synced; switching must then load the m3u catalog instead.
        Playlists.activate(ctx, Playlists.add(ctx, LocalPlaylist("", "Demo", "xtream", xtream.host, "demo", "demo123")))
        signIn()

        // After a failed load the app opens the playlists screen, which says so.
        val screen = host.start(Intent().setClassName(ctx, "$UI.PlaylistsActivity").putExtra("playlist_load_failed", true))
        assertNotNull(host.find(ctx.getString(R.string.catalog_refresh_failed)))
        generateSequence(host.find("Demo M3U")) { it.parent as? View }.first { it.isClickable }.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Up to 100 rounds of 100 ms looper time plus 50 ms real sleep. The real sleep lets work
        // outside the main looper finish.
        repeat(100) {
            if (app.peekNextStartedActivity() != null) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50)
        }
        assertEquals("$UI.HomeActivity", app.nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        assertEquals(m3u.url, PlaylistStore.get(ctx)!!.url)
        val (live, movies) = runBlocking { Catalog.liveStreams(ctx, null) to Catalog.vodStreams(ctx, null) }
        // The m3u list yields 5 live channels and no movies.
        assertEquals(5 to 0, live.size to movies.size)
    }
}
