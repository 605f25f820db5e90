package com.velvolin.iptv.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velvolin.iptv.R

/**
 * In-app full-screen trailer player. Plays the given `youtubeId` through the
 * YouTube IFrame Player loaded inside a WebView, with a fixed https base URL
 * passed as the page's base URL and as the player's origin.
 *
 * Player errors surface as a toast and close the activity.
 */
class TrailerActivity : AppCompatActivity() {

    private lateinit var web: WebView

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keep the screen on while the trailer plays.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val id = intent.getStringExtra(EXTRA_ID)
        // Without an id there is nothing to play, so the activity closes before any WebView is
        // created and web stays uninitialized.
        if (id.isNullOrBlank()) return finish()

        web = WebView(this).apply {
            setBackgroundColor(0xFF000000.toInt())
            // The whole D-pad remote is handled natively in the Activity (dispatchKeyEvent below)
            // via a JS bridge (seek/toggle); the WebView takes no focus at all, so the embedded
            // YouTube iframe can't swallow the arrow keys.
            isFocusable = false
            isFocusableInTouchMode = false
            // Bridge WebView console (player state, iframe_api errors) into logcat.
            webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(m: ConsoleMessage): Boolean {
                    Log.i("TREXTRAILER", "console: ${m.message()}"); return true
                }
            }
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
        }
        setContentView(web)

        // JS → native bridge: AndroidTrailer.failed(code) on a player error (toast + back),
        // .ended() when playback finishes, .state(...) for logging.
        web.addJavascriptInterface(object {
            // Bridge methods run on a WebView background thread, so finishing and showing the
            // toast are moved to the UI thread.
            @JavascriptInterface fun failed(code: String) {
                runOnUiThread {
                    Log.i("TREXTRAILER", "player error $code for $id")
                    Toast.makeText(this@TrailerActivity, getString(R.string.trailer_unavailable), Toast.LENGTH_LONG).show()
                    finish()
                }
            }
            // Logs only, touching no UI, so it stays on the bridge thread.
            @JavascriptInterface fun state(s: String) { Log.i("TREXTRAILER", "state $s") }
            @JavascriptInterface fun ended() { runOnUiThread { finish() } }
        }, "AndroidTrailer")

        // https base URL for the page, also passed to the player as its origin.
        val base = "https://portal.example"
        // Escape the id before splicing it into the inline script string.
        val jsId = id.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003c")
        // IFrame player page: starts playback and unmutes on ready, exposes toggle()/seek() for the remote.
        val html = """
            <!DOCTYPE html><html><head><meta name="viewport" content="width=device-width,initial-scale=1">
            <style>html,body{margin:0;height:100%;background:#000;overflow:hidden}#p{width:100%;height:100%}</style></head>
            <body><div id="p"></div>
            <script src="https://www.youtube.com/iframe_api"></script>
            <script>
              var player;
              function onYouTubeIframeAPIReady(){
                player = new YT.Player('p',{videoId:'$jsId',
                  playerVars:{autoplay:1,controls:1,modestbranding:1,playsinline:1,rel:0,fs:0,iv_load_policy:3,
                    origin:'$base',enablejsapi:1},
                  events:{
                    onReady:function(e){AndroidTrailer.state('ready');e.target.unMute();e.target.setVolume(100);e.target.playVideo();},
                    onStateChange:function(e){ AndroidTrailer.state(''+e.data); if(e.data==0){ AndroidTrailer.ended(); } },
                    onError:function(e){ AndroidTrailer.failed(''+e.data); }
                  }});
              }
              setTimeout(function(){ if(!player){ console.log('iframe_api did not load'); } }, 8000);
              function toggle(){ if(!player) return; if(player.getPlayerState()==1){player.pauseVideo();}else{player.playVideo();} }
              function seek(s){ if(!player) return; player.seekTo(Math.max(0, player.getCurrentTime()+s), true); }
            </script></body></html>
        """.trimIndent()
        // The page's base URL ends in a slash; the origin given to the player carries none.
        web.loadDataWithBaseURL("$base/", html, "text/html", "utf-8", null)
    }

    // ←/→ and rewind/fast-forward to seek, OK/Enter/play/pause to toggle — handled natively here,
    // routed to the iframe player via the JS bridge. Other keys pass through to default handling.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down is handled, so one press seeks or toggles once; web can still be
        // uninitialized when onCreate finished early on a missing id.
        if (event.action != KeyEvent.ACTION_DOWN || !::web.isInitialized) return super.dispatchKeyEvent(event)
        val js = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> "seek(10)"
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> "seek(-10)"
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> "toggle()"
            else -> return super.dispatchKeyEvent(event)
        }
        // The result is ignored; toggle() and seek() return early until the player exists, so
        // early presses are consumed but do nothing.
        web.evaluateJavascript(js, null)
        return true
    }

    /**
     * Pausing the WebView with the activity halts its timers and media while it is in the
     * background.
     */
    override fun onPause() { super.onPause(); if (::web.isInitialized) web.onPause() }
    override fun onResume() { super.onResume(); if (::web.isInitialized) web.onResume() }
    override fun onDestroy() {
        // Loading a blank page first stops the player before the WebView is destroyed.
        if (::web.isInitialized) { web.loadUrl("about:blank"); web.destroy() }
        super.onDestroy()
    }

    companion object {
        /**
         * Private key; callers go through start() so the extra name stays in one place.
         */
        private const val EXTRA_ID = "yt_id"
        fun start(ctx: Context, youtubeId: String) {
            ctx.startActivity(Intent(ctx, TrailerActivity::class.java).putExtra(EXTRA_ID, youtubeId))
        }
    }
}
