package com.velvolin.iptv.ui

import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import com.velvolin.iptv.Host
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.Library
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Prefs
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Home and the screens it opens, for a device paired on the panel stand-in with the provider's demo account. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class ScreensTest {
    companion object {
        @JvmStatic @BeforeClass fun up() = StandIns.start()
        @JvmStatic @AfterClass fun down() = StandIns.stop()
    }

    private val ctx = RuntimeEnvironment.getApplication()
    private val host = Host()

    /**
     * Every test begins paired, on Home, with the panel's config already applied.
     */
    @Before fun paired() {
        Catalog.clearCaches()
        StandIns.pair(ctx)
        host.start(HomeActivity::class.java)
        // The panel's config is applied once its notification shows.
        host.until { "Maintenance tonight from 02:00 to 03:00." in host.texts() }
    }

    private fun open(button: String, screen: Class<*>) {
        host.clickId(button)
        host.until { screen.isInstance(host.top) }
    }

    /** Clicks a settings tile, scrolling the grid to its end for the tiles below the screen. */
    private fun tile(label: String) {
        // A RecyclerView only has views for bound items, so an off-screen tile cannot be found
        // until the grid scrolls. The pump lays the new rows out.
        if (host.find(label) == null) (host.byId("rv") as RecyclerView).apply { scrollToPosition(adapter!!.itemCount - 1) }.also { host.pump() }
        assertTrue(label, host.click(label))
    }

    /**
     * Screens are rendered for real (NATIVE graphics) at 960x540 dp, landscape.
     */
    private fun shot(name: String) = host.shot(File("target/screens-ui/$name.png"))

    @Test fun homeShowsTilesAndThePanelsConfigAndItsNotificationOnce() {
        assertTrue(host.texts().containsAll(listOf("Live TV", "Movies", "Series", "Catch-up",
            "Welcome! New films every week.", "Subscription valid until 1 Jan 2030")))
        // The panel records this device under notification 1 once the notification has been seen.
        host.until { JSONObject(StandIns.state()).getJSONObject("notif_seen").optJSONArray("1")?.toString()?.contains(Device.id(ctx)) == true }
        shot("home")
        host.click("OK")
        open("tile_live", LiveActivity::class.java)
        host.start(HomeActivity::class.java)
        host.until { "Welcome! New films every week." in host.texts() }
        // This gives the notification time to appear if it were going to show again.
        host.pump(1000)
        assertFalse("Maintenance tonight from 02:00 to 03:00." in host.texts())
    }

    @Test fun searchFindsChannelsMoviesAndSeries() {
        open("btn_search", SearchActivity::class.java)
        host.until { "Type to search channels, movies and series" in host.texts() }
        host.type("input", "zz")
        host.until { "No results for “zz”" in host.texts() }
        host.type("input", "e")
        host.until { "Flat Share" in host.texts() }
        val t = host.texts()
        assertTrue(t.containsAll(listOf("Velvo News", "Court Side", "LIVE", "Blue Ridge Run", "Quiet Rooms", "MOVIE", "SERIES")))
        // "Goal TV" has no "e" in its name, so it is left out.
        assertFalse("Goal TV" in t)
        shot("search")
        host.click("Flat Share")
        host.until { host.top is SeriesDetailActivity }
        assertEquals("7002", host.top!!.intent.getStringExtra("series_id"))
    }

    @Test fun guideShowsTheEpgGridOfTheChosenCategory() {
        open("btn_guide", GuideActivity::class.java)
        val velvo = listOf("Morning Brief", "World Desk", "Market Hour", "Evening Report")
        host.until { "Velvo News" in host.texts() && host.texts().any { it in velvo } }
        // The guide opens on News; "News ▾" is the category chooser.
        assertTrue("City 24" in host.texts() && "News ▾" in host.texts())
        shot("guide")
        host.click("News ▾")
        host.click("Sports")
        host.until { "Goal TV" in host.texts() && "Match Day" in host.texts() }
        assertFalse("Velvo News" in host.texts())
    }

    @Test fun catchupReplaysAPastProgrammeOfAnArchivedChannel() {
        open("tile_catchup", CatchupActivity::class.java)
        host.until { "Velvo News" in host.texts() }
        assertTrue(host.texts().containsAll(listOf("News", "Sports")))
        // Only categories with archived channels are listed, so City 24 and Kids are absent.
        assertFalse("City 24" in host.texts() || "Kids" in host.texts())
        host.click("Velvo News")
        val epg = host.byId("rv_epg") as RecyclerView
        host.until { epg.childCount > 0 }
        shot("catchup")
        epg.getChildAt(0).performClick()
        host.until { host.top is PlayerActivity }
        val url = host.top!!.intent.getStringExtra("url")!!
        assertTrue(url, url.startsWith(StandIns.PROVIDER.dropLast(1)) && "/timeshift/demo/demo123/" in url && url.endsWith("/101.ts"))
        assertTrue(host.top!!.intent.getStringExtra("title")!!.startsWith("Velvo News — "))
    }

    @Test fun settingsTilesHideCategoriesSetTheRefreshPeriodAndClearHistory() {
        open("btn_settings", SettingsActivity::class.java)
        tile("Hide live categories")
        host.click("Sports")
        host.click("Save")
        assertEquals("Done", host.toast())
        // With Sports hidden, the remaining categories keep their order.
        assertEquals(listOf("News", "Kids"), runBlocking { Catalog.liveCategories(ctx) }.map { it.name })

        tile("Auto refresh")
        host.click("Every day")
        assertEquals(1, Prefs.refreshDays(ctx))

        // A recent movie is saved first, so clearing the history has something to remove.
        Library.saveProgress(ctx, "movie", "5001", "Iron Harbor", null, 60_000, 6_000_000, 1L, "u")
        tile("Clear movie history")
        assertEquals("Cleared", host.toast())
        assertTrue(Library.recents(ctx).isEmpty())
    }

    @Test fun parentalPinIsSetThenAskedForAndTheAccountShowsItsExpiry() {
        open("btn_settings", SettingsActivity::class.java)
        tile("Parental PIN")
        host.type(null, "1234")
        host.click("Save")
        assertEquals("1234", Prefs.parentalPin(ctx))
        tile("Parental PIN")
        host.type(null, "9999")
        host.click("Continue")
        assertEquals("Wrong PIN", host.toast())
        // The panel's reset code opens it as well as the PIN.
        tile("Parental PIN")
        host.type(null, "0000")
        host.click("Continue")
        host.type(null, "4321")
        host.click("Save")
        assertEquals("4321", Prefs.parentalPin(ctx))

        tile("Account")
        host.until { "Expires on 1 Jan 2030" in host.texts() }
        shot("account")
        host.type(null, "demo2")
        host.click("Save")
        assertEquals("demo2", PlaylistStore.get(ctx)!!.username)
    }

    @Test fun newerAppOnThePanelIsOfferedDownloadedAndInstalled() {
        open("btn_settings", SettingsActivity::class.java)
        tile("Check for updates")
        host.until { "Update available — v1.1.41" in host.texts() }
        assertTrue("Faster start-up." in host.texts())
        shot("update")
        host.click("Update now")
        // Install permission first: the system's screen for it, then back to the app.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, host.outside.last().action)
        // The permission is granted, then pause and resume mimic returning from that screen, which
        // lets the download go ahead.
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(true)
        host.stack.last().pause().resume()
        host.until { ctx.packageManager.packageInstaller.allSessions.isNotEmpty() }
        // The downloaded file must match the panel's APK byte for byte.
        assertArrayEquals(File("stubs/panel/app.apk").readBytes(), File(ctx.cacheDir, "update.apk").readBytes())
    }
}
