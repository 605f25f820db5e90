package com.velvolin.iptv.ui

import android.content.Context
import com.velvolin.iptv.core.ApiClient
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.RegisterRequest
import kotlinx.coroutines.runBlocking
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.net.URLEncoder

/**
 * The stand-ins of stubs/ for one test class: the device panel on 127.0.0.1:8100 (fresh state each
 * class) and the IPTV provider on 8101/8102. [start] in @BeforeClass, [stop] in @AfterClass.
 * TMDB is asked on 127.0.0.1 alone: a closed port unless a test starts its stand-in ([tmdb]).
 */
object StandIns {
    const val PANEL = "http://127.0.0.1:8100/"
    const val PROVIDER = "http://127.0.0.1:8101"
    private const val STATE = "target/panel-ui-state.json"
    private val running = HashMap<String, Process>()

    /**
     * The init runs on first use of StandIns, before any app call reads these properties.
     */
    init { System.setProperty("iptv.api_base", PANEL); tmdb() }

    /** Points the app's TMDB calls at 127.0.0.1:[port], by default a closed one (no TMDB answers). */
    fun tmdb(port: Int = ServerSocket(0).use { it.localPort }) {
        System.setProperty("iptv.tmdb_base", "http://127.0.0.1:$port/3")
        System.setProperty("iptv.tmdb_img", "http://127.0.0.1:$port/img")
    }

    fun start() {
        File(STATE).delete()
        panel(true)
        launch("provider", "stubs/provider.py")
    }

    /**
     * Keys are copied first, because removing entries while iterating the live key set would
     * throw.
     */
    fun stop() = running.keys.toList().forEach { running.remove(it)?.apply { destroy(); waitFor() } }

    /** Starts or stops the panel alone, its state kept: the panel going offline and coming back. */
    fun panel(up: Boolean) {
        if (up) launch("panel", "stubs/panel.py", "--state", STATE)
        else running.remove("panel")?.apply { destroy(); waitFor() }
    }

    /** Starts a stand-in and waits for the line it prints once it listens. */
    private fun launch(name: String, vararg args: String) {
        val p = ProcessBuilder("python3", *args).redirectError(File("target/$name-ui.log")).start()
        running[name] = p
        // readLine gives null if the process exits before printing; stderr goes to the log, which
        // is then shown.
        checkNotNull(p.inputStream.bufferedReader().readLine()) { "$name stand-in did not start: " + File("target/$name-ui.log").readText() }
    }

    /** A call to the panel's own side, as its portal or admin makes it: `add` or `admin/status`. */
    fun admin(path: String, vararg form: Pair<String, String>) {
        val c = URL(PANEL + path).openConnection() as HttpURLConnection
        c.doOutput = true
        // Values are URL-encoded but keys are not.
        c.outputStream.use { o -> o.write(form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray()) }
        check(c.responseCode == 200) { "$path: ${c.responseCode}" }
    }

    fun state(): String = File(STATE).readText()

    /** This device registered on the panel with the demo account attached, and saved as the app saves it. */
    fun pair(ctx: Context) = runBlocking {
        // The order matters: register the device, attach the account to its activation key, then
        // validate to receive the playlist.
        ApiClient.get(ctx).register(RegisterRequest(Device.id(ctx), Device.name(ctx)))
        admin("add", "key" to Device.activationKey(ctx), "host" to PROVIDER, "username" to "demo", "password" to "demo123")
        val r = ApiClient.get(ctx).validateDevice().body()!!
        PlaylistStore.save(ctx, r.playlist!!, r.expires_at)
    }
}
