package com.velvolin.iptv.core

import android.content.Context
import com.velvolin.iptv.ui.fetchRemoteConfig
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's panel calls against the panel stand-in (stubs/panel.py) on 127.0.0.1:8100. */
@RunWith(RobolectricTestRunner::class)
class DevicePanelTest {
    companion object {
        private const val BASE = "http://127.0.0.1:8100/"
        private var panel: Process? = null

        /**
         * Set when the class loads, ahead of the class setup and every test, so the property is in
         * place before the first app call.
         */
        init { System.setProperty("iptv.api_base", BASE) }

        private fun startPanel() {
            // The state file lives under target/ and is deleted in up(), so each run starts with
            // no devices, keys or playlists.
            val p = ProcessBuilder("python3", "stubs/panel.py", "--port", "8100", "--state", "target/panel-test-state.json")
                .redirectErrorStream(true).redirectOutput(File("target/panel-test.log")).start()
            panel = p
            // Polls up to 50 times, 100 ms apart, for about 5 s. The process must also be alive:
            // an open port with a dead process means another program holds 8100.
            repeat(50) {
                if (runCatching { Socket("127.0.0.1", 8100).close() }.isSuccess && p.isAlive) return
                Thread.sleep(100)
            }
            error("panel stand-in did not start (port 8100 busy?)")
        }

        /**
         * waitFor blocks until the process has exited, so the offline test can start the panel
         * again on the same port.
         */
        private fun stopPanel() { panel?.destroy(); panel?.waitFor() }

        @JvmStatic @BeforeClass fun up() { File("target/panel-test-state.json").delete(); startPanel() }
        @JvmStatic @AfterClass fun down() = stopPanel()
    }

    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    private fun setStatus(id: String, status: String, message: String = "") {
        val c = URL(BASE + "admin/status").openConnection() as HttpURLConnection
        c.doOutput = true
        // Only spaces are encoded, as '+'. A message passed here must not hold '&', '=', '+' or
        // '%'.
        c.outputStream.use { it.write("device_id=$id&status=$status&message=${message.replace(' ', '+')}".toByteArray()) }
        // Fails the test at once if the panel refused the change, rather than at a later status
        // assert.
        assertEquals(200, c.responseCode)
    }

    @Test fun registrationAdoptsIssuedKeyAndAnswersWithPlaylist() = runBlocking {
        val api = ApiClient.get(ctx)
        val own = Device.activationKey(ctx)
        // Another device already holds this key, so the panel issues a new one and the device adopts it.
        Net.device.register(RegisterReq("OTHER-" + Device.id(ctx), own, "x", null, null))
        // No playlist is attached to any key yet, so the first answer carries none.
        assertNull(api.register(RegisterRequest(Device.id(ctx), Device.name(ctx))).body()!!.playlist)
        val key = Device.activationKey(ctx)
        assertNotEquals(own, key)
        // The playlist goes under the adopted key, not the original one, so the next register
        // answer carries it.
        Net.device.addPlaylist(key, "Demo", "xtream", "http://127.0.0.1:8101", "demo", "secret")
        assertEquals("secret", api.register(RegisterRequest(Device.id(ctx), Device.name(ctx))).body()!!.playlist!!.password)
    }

    @Test fun devicePlaylistFollowsPanelStatus() = runBlocking {
        val api = ApiClient.get(ctx)
        val id = Device.id(ctx)
        api.register(RegisterRequest(id, Device.name(ctx)))
        Net.device.addPlaylist(Device.activationKey(ctx), "Demo", "xtream", "http://127.0.0.1:8101", "demo", "demo")
        api.validateDevice().body()!!.let { assertEquals("active", it.status); assertEquals("demo", it.playlist!!.username) }
        setStatus(id, "blocked", "Contact your reseller")
        api.validateDevice().body()!!.let {
            assertEquals("blocked", it.status); assertEquals("Contact your reseller", it.message); assertNull(it.playlist)
        }
        setStatus(id, "removed")
        api.validateDevice().body()!!.let { assertEquals("removed", it.status); assertNull(it.playlist) }
        // A device id and key the panel never saw get a 404.
        assertEquals(404, ApiClient.deviceStatus("00:00:00:00:00:00", "AAAAAA").code())
    }

    @Test fun offlinePanelCallsFailInsteadOfAnswering() = runBlocking {
        // Refreshes while the panel is up, so a brand is cached before it goes down.
        BrandManager.refresh(ctx)
        stopPanel()
        try {
            // Splash reads a thrown call as offline and keeps the saved playlist.
            val api = ApiClient.get(ctx)
            // The call must throw, not return an error response.
            assertTrue(runCatching { api.validateDevice() }.exceptionOrNull() is IOException)
            assertTrue(runCatching { api.register(RegisterRequest(Device.id(ctx), Device.name(ctx))) }.exceptionOrNull() is IOException)
            assertNull(fetchRemoteConfig(ctx))
            // The brand cached from the last answer stays.
            BrandManager.refresh(ctx)
            assertEquals(BASE + "files/logo.png", BrandManager.logoUrl(ctx))
        } finally { startPanel() }
    }

    @Test fun configParsesEverySection() = runBlocking {
        val cfg = fetchRemoteConfig(ctx)!!
        assertEquals("Welcome! New films every week.", cfg.footer)
        assertEquals(BASE + "files/logo.png", cfg.brand!!.logo)
        assertEquals("mailto:support@panel.test", cfg.support!!.qr)
        // A slide with duration 0 is kept in the list, not dropped.
        assertEquals(listOf(10, 0), cfg.backdrop!!.slides.map { it.duration })
        assertEquals(8, cfg.backdrop!!.interval)
        assertEquals(1500, cfg.tuning!!.buffer_ms)
        assertEquals(4, cfg.theme)
        assertEquals("0000", cfg.parental_reset)
        assertEquals(1, cfg.notification!!.max_views)
        assertEquals(98, cfg.app!!.code)
    }

    @Test fun updateDownloadsTheOfferedApk() = runBlocking {
        val file = Updater.download(ctx, fetchRemoteConfig(ctx)!!.app!!.url)!!
        assertArrayEquals(File("stubs/panel/app.apk").readBytes(), file.readBytes())
        // A file the panel does not have yields null, not a partial file.
        assertNull(Updater.download(ctx, BASE + "files/missing.apk"))
    }
}
