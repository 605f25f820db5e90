package com.velvolin.iptv.ui

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.velvolin.iptv.Host
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.PlaylistDto
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.net.ServerSocket

/** Home → Live TV against the provider stand-in (stubs/provider.py). */
@RunWith(RobolectricTestRunner::class)
// Drawn text as on the device: the menu rows and the lists behind the overlay stand as they do there.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class LiveTest {
    companion object {
        private val port = ServerSocket(0).use { it.localPort }
        private lateinit var provider: Process

        @BeforeClass @JvmStatic fun start() {
            provider = ProcessBuilder("python3", "stubs/provider.py", "$port").redirectErrorStream(true).start()
            provider.inputStream.bufferedReader().readLine()
        }

        @AfterClass @JvmStatic fun stop() { provider.destroy() }
    }

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test fun categoriesChannelsPreviewFullscreenFavouritesAndLocks() {
        PlaylistStore.save(ctx, PlaylistDto("xtream", "Demo", "http://127.0.0.1:$port", "demo", "demo123"), null)
        runBlocking { assertTrue(Catalog.syncAll(ctx)) }
        Prefs.setParentalPin(ctx, "1234")
        // Locks category "3", which is checked below as Kids.
        Prefs.setParentalCats(ctx, "live", setOf("3"))
        // Clears earlier logs so the TREXDIAG check sees only this test's lines.
        ShadowLog.clear()
        val host = Host()
        host.start(LiveActivity::class.java)
        host.pump(1000)
        fun text(id: String) = (host.byId(id) as TextView).text.toString()
        fun rowTexts(id: String) = (host.byId(id) as RecyclerView).let { rv ->
            (0 until rv.childCount).map { i -> rv.getChildAt(i).findViewById<TextView>(if (id == "rv_channels") R.id.name else R.id.cat_name).text.toString() }
        }

        fun channel(name: String) = (host.byId("rv_channels") as RecyclerView).let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.name).text == name }
        }

        // Categories with their counts; the first provider category is open.
        val cats = host.byId("rv_categories") as RecyclerView
        val counts = (0 until cats.childCount).associate { i -> cats.getChildAt(i).let {
            it.findViewById<TextView>(R.id.cat_name).text.toString() to it.findViewById<TextView>(R.id.cat_count).text.toString() } }
        // Favourites and Recently viewed show no count. The locked Kids category still shows its
        // count.
        assertEquals(mapOf("Favourites" to "", "Recently viewed" to "", "News" to "2", "Sports" to "2", "Kids" to "1"), counts)
        // News is the first provider category and opens by default.
        assertEquals(listOf("Velvo News", "City 24"), rowTexts("rv_channels"))

        // First OK previews the channel's stream and shows its EPG.
        channel("City 24").performClick()
        host.pump(1500)
        val player = (host.byId("player") as PlayerView).player!!
        assertEquals("http://127.0.0.1:$port/live/demo/demo123/102.ts", player.currentMediaItem?.localConfiguration?.uri.toString())
        // The stream client's timing line: the provider answered the request.
        assertTrue(ShadowLog.getLogs().any { it.tag == "TREXDIAG" && "http=200" in it.msg })
        assertEquals("City 24", text("now_channel"))
        assertTrue(text("now_program").isNotEmpty() && text("next_program").isNotEmpty())
        assertTrue((host.byId("rv_epg") as RecyclerView).adapter!!.itemCount > 1)

        // Second OK goes fullscreen; down and up zap through the category's channels.
        channel("City 24").performClick()
        host.pump()
        assertTrue(host.byId("fs_root")!!.visibility == View.VISIBLE)
        host.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Down from City 24, the last row, wraps to Velvo News, the first; the preview follows the
        // zap.
        assertEquals("Velvo News", text("fs_title"))
        assertEquals("Velvo News", text("now_channel"))
        host.key(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("City 24", text("fs_title"))
        // OK opens the menu; its arrows do not reach the lists behind the overlay.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER)
        host.key(KeyEvent.KEYCODE_DPAD_DOWN)
        host.key(KeyEvent.KEYCODE_DPAD_LEFT)
        // Focus stays on the menu's audio entry, though the same keys would move the lists behind
        // it.
        assertEquals(host.byId("fs_m_audio"), host.top!!.window.decorView.findFocus())
        host.key(KeyEvent.KEYCODE_BACK)
        // The first Back closes the menu, the second leaves fullscreen.
        host.key(KeyEvent.KEYCODE_BACK)
        assertTrue(host.byId("fs_root")!!.visibility != View.VISIBLE)

        // A long press adds a favourite, listed under Favourites.
        channel("Velvo News").performLongClick()
        host.pump()
        assertEquals(ctx.getString(R.string.added_fav), host.toast())
        host.click("Favourites")
        host.pump(500)
        assertEquals(listOf("Velvo News"), rowTexts("rv_channels"))

        // A locked category stays shut on a wrong PIN.
        host.click("Kids")
        assertTrue(host.texts().contains(ctx.getString(R.string.enter_your_pin)))
        host.views().filterIsInstance<EditText>().last().setText("0000")
        host.click(ctx.getString(R.string.ok))
        assertEquals(ctx.getString(R.string.wrong_pin), host.toast())
        // The wrong PIN leaves the Favourites list showing.
        assertEquals(listOf("Velvo News"), rowTexts("rv_channels"))
    }
}
