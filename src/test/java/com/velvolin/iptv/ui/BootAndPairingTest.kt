package com.velvolin.iptv.ui

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.velvolin.iptv.Host
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Prefs
import org.json.JSONObject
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL
import java.time.Duration

/** Boot from the launcher (SplashActivity) and pairing (DeviceActivity), against the panel and provider stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class BootAndPairingTest {
    companion object {
        @JvmStatic @BeforeClass fun up() = StandIns.start()
        @JvmStatic @AfterClass fun down() = StandIns.stop()
        /** The provider stand-in's second port. */
        private const val OTHER_HOST = "http://127.0.0.1:8102"
    }

    private val ctx = RuntimeEnvironment.getApplication()
    private val host = Host()

    /**
     * Catalog caches outlive a single test, so each test starts empty.
     */
    @Before fun fresh() = Catalog.clearCaches()

    /** Starts the app from its launcher; the splash intro holds navigation for its 20 s cap. */
    private fun launch() {
        host.start(SplashActivity::class.java)
        // 21 s is one second past the intro's 20 s cap, so navigation has happened by the time
        // this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
    }

    private fun status(status: String, message: String = "") =
        StandIns.admin("admin/status", "device_id" to Device.id(ctx), "status" to status, "message" to message)

    @Test fun freshDeviceShowsItsKeyAndOpensHomeOnceThePanelAssignsAPlaylist() {
        launch()
        host.until { host.top is DeviceActivity }
        val key = Device.activationKey(ctx)
        assertTrue(host.texts().containsAll(listOf(Device.id(ctx), key)))
        assertTrue(((host.byId("qr") as ImageView).drawable as BitmapDrawable).bitmap.width > 0)
        host.shot(File("target/screens-ui/pairing.png"))
        // The device registers itself; the portal then attaches a playlist to the key it shows.
        host.until { URL(StandIns.PANEL + "admin/devices").readText().contains(key) }
        StandIns.admin("add", "key" to key, "host" to StandIns.PROVIDER, "username" to "demo", "password" to "demo123")
        host.until { host.top is HomeActivity }
        assertEquals("demo", PlaylistStore.get(ctx)!!.username)
    }

    @Test fun manualLoginIsCheckedWithTheProviderAndAttachedOnThePanel() {
        host.start(DeviceActivity::class.java)
        host.until { URL(StandIns.PANEL + "admin/devices").readText().contains(Device.id(ctx)) }
        host.click("Log in")
        // Empty fields are refused on the spot, before any call.
        assertEquals("Enter username and password", host.toast())
        host.type("in_user", "demo")
        host.type("in_pass", "demo12")
        host.type("in_host", "127.0.0.1:8101")
        host.click("Log in")
        host.until { host.toast() == "Wrong username or password" }
        // A password the provider rejects leaves nothing stored.
        assertFalse(PlaylistStore.has(ctx))
        host.type("in_pass", "demo123")
        host.click("Log in")
        host.until { host.top is HomeActivity }
        // The panel keeps the playlist under the device's activation key.
        val attached = JSONObject(StandIns.state()).getJSONObject("playlists").getJSONObject(Device.activationKey(ctx))
        assertEquals(listOf(StandIns.PROVIDER, "demo", "demo123"), listOf("host", "username", "password").map { attached.getString(it) })
    }

    @Test fun pairingScreenTakesThePlaylistMovedToAnotherHost() {
        StandIns.pair(ctx)
        host.start(DeviceActivity::class.java)
        // The pairing screen is already showing when the playlist appears, so it must notice the
        // change on its own.
        StandIns.admin("add", "key" to Device.activationKey(ctx), "host" to OTHER_HOST, "username" to "demo", "password" to "demo123")
        // The new playlist is stored and the app starts again with it.
        host.until { host.top is SplashActivity }
        assertEquals(OTHER_HOST, PlaylistStore.get(ctx)!!.host)
    }

    @Test fun hostLearnedEarlierStaysAfterThePanelIsAsked() {
        StandIns.pair(ctx)
        // Earlier today the app moved to the provider's other host.
        PlaylistStore.save(ctx, PlaylistStore.get(ctx)!!.copy(host = OTHER_HOST), null)
        // Stamps the host check as just done; the launch must keep OTHER_HOST instead of the
        // panel's host.
        Prefs.setHostCheckedAt(ctx, System.currentTimeMillis())
        launch()
        host.until { host.top is HomeActivity }
        assertEquals(OTHER_HOST, PlaylistStore.get(ctx)!!.host)
    }

    @Test fun blockedDeviceGetsThePanelsMessageAndRetriesOnceUnblocked() {
        StandIns.pair(ctx)
        status("blocked", "Contact your reseller")
        launch()
        // The support line comes from the panel's config, so waiting for it means the screen is
        // fully filled in.
        host.until { host.top is UnauthorizedActivity && "Support: support@panel.test" in host.texts() }
        assertTrue("Contact your reseller" in host.texts())
        assertTrue((host.byId("support_qr") as ImageView).drawable != null)
        host.shot(File("target/screens-ui/unauthorized.png"))
        status("active")
        host.clickId("btn_retry")
        // Retry passes the same 20 s intro cap as a launch, hence the second 21 s idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        host.until { host.top is HomeActivity }
    }

    @Test fun removedDeviceForgetsItsPlaylistAndPairsAgain() {
        StandIns.pair(ctx)
        status("removed")
        launch()
        host.until { host.top is DeviceActivity }
        // A removed status also clears the stored playlist, so pairing starts from scratch.
        assertFalse(PlaylistStore.has(ctx))
        StandIns.admin("add", "key" to Device.activationKey(ctx), "host" to StandIns.PROVIDER, "username" to "demo", "password" to "demo123")
        host.until { host.top is HomeActivity }
    }

    @Test fun savedPlaylistStillOpensWhileThePanelIsOffline() {
        StandIns.pair(ctx)
        StandIns.panel(false)
        try {
            launch()
            host.until { host.top is HomeActivity }
        } finally { StandIns.panel(true) }
    }
}
