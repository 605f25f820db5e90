package com.velvolin.iptv

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app from its launcher activity and follows it until stopped (README, "Run the app"):
 * prints each new screen's texts and writes its PNG under target/screens/. Commands appended to
 * target/host-commands drive it: `click <text>` (text or content description), `long <text>`, `id <view id>` (click),
 * `type <view id, or hint with _ for spaces, or - for the focused field> <text>`, `key <KEYCODE name without KEYCODE_>`, `back`,
 * `answer OK|CANCELED [allow-installs]` (the user's answer on a system screen the app opened),
 * `wait <seconds>`, `quit`.
 * Not a test: surefire only runs it when asked by name (-Dtest=AppHost).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = [TvResources::class])
class AppHost {
    @Test fun run() {
        // A property given on the command line wins: each default is set only when the property is
        // still unset, and all three point the app at local servers.
        System.getProperty("iptv.api_base") ?: System.setProperty("iptv.api_base", "http://127.0.0.1:8100/")
        System.getProperty("iptv.tmdb_base") ?: System.setProperty("iptv.tmdb_base", "http://127.0.0.1:8103/3")
        System.getProperty("iptv.tmdb_img") ?: System.setProperty("iptv.tmdb_img", "http://127.0.0.1:8103/img")
        val host = Host()
        val app = RuntimeEnvironment.getApplication()
        // The command file starts empty on every run, so commands written during an earlier run
        // never replay.
        val commands = File("target/host-commands").apply { parentFile?.mkdirs(); writeText("") }
        host.start(Intent().setClassName(app, "com.velvolin.iptv.ui.SplashActivity"))
        var done = 0
        var shown = emptyList<String>()
        var n = 0
        while (true) {
            host.pump(500)
            val lines = commands.readLines()
            // Only lines appended since the last read run; done counts the lines already handled.
            for (line in lines.drop(done)) {
                // A command without an argument gets "" as its argument.
                val (cmd, arg) = line.trim().split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                println("> $line")
                // A command that cannot apply is reported, not fatal.
                runCatching { when (cmd) {
                    "click" -> if (!host.click(arg)) println("  (no view shows \"$arg\")")
                    "long" -> if (!host.longClick(arg)) println("  (no view shows \"$arg\")")
                    "id" -> if (host.byId(arg) != null) host.clickId(arg) else println("  (no view has id $arg)")
                    "type" -> arg.split(" ", limit = 2).let {
                        // "-" becomes null, which types into the focused field of the topmost
                        // window.
                        if (!host.type(it[0].takeIf { n -> n != "-" }, it.getOrElse(1) { "" })) println("  (no field \"${it[0]}\")")
                    }
                    "key" -> host.key(KeyEvent.keyCodeFromString("KEYCODE_$arg"))
                    "back" -> host.key(KeyEvent.KEYCODE_BACK)
                    "answer" -> host.answer(if (arg.startsWith("OK")) Activity.RESULT_OK else Activity.RESULT_CANCELED,
                        allowInstalls = arg.endsWith("allow-installs"))
                    "wait" -> host.pump((arg.toDoubleOrNull() ?: 1.0).times(1000).toLong())
                    "quit" -> return
                } }.onFailure { print("  (failed) "); it.printStackTrace(System.out) }
                // Clearing the last texts forces a new screenshot after every command, even one
                // that changed nothing.
                shown = emptyList()
            }
            done = lines.size
            // Focus and toast lines join the compared texts, so a focus move alone counts as a new
            // screen.
            val texts = host.texts() + listOfNotNull(host.focused()?.let { "(focus) $it" }, host.toast()?.let { "(toast) $it" })
            if (texts != shown) {
                shown = texts
                val name = host.top?.javaClass?.simpleName ?: "none"
                // The counter is zero-padded so the files sort in the order shown, e.g.
                // 007-HomeActivity.png.
                val png = File("target/screens/%03d-%s.png".format(++n, name))
                host.shot(png)
                println("=== $name ($png)")
                texts.forEach { println("  $it") }
            }
        }
    }
}
