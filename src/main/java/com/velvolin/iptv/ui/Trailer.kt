package com.velvolin.iptv.ui

import android.annotation.SuppressLint
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * Inline trailer in a detail screen's WebView, through the YouTube IFrame Player as in
 * [TrailerActivity]: same https base URL, passed as the page's base URL and the player's origin.
 */
object Trailer {
    /**
     * Captures the 11-character id after v=, youtu.be/, /embed/ or /shorts/.
     */
    private val idInUrl = Regex("(?:[?&]v=|youtu\\.be/|/embed/|/shorts/)([A-Za-z0-9_-]{11})")
    private val bareId = Regex("[A-Za-z0-9_-]{11}")

    /** The provider's trailer field (a bare id, a watch, youtu.be or embed URL) as a YouTube id; null when blank. */
    fun youtubeId(raw: String?): String? {
        val s = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // A URL match wins; otherwise the whole string must itself be an 11-character id, or the
        // result is null.
        return idInUrl.find(s)?.groupValues?.get(1) ?: s.takeIf { bareId.matches(it) }
    }

    /**
     * Plays [youtubeId] in [web]. [onShown] runs when playback starts and [onFailed] on a player
     * error, both on the UI thread.
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun play(web: WebView, youtubeId: String, onShown: () -> Unit, onFailed: () -> Unit) {
        web.apply {
            // Black shows until the page draws.
            setBackgroundColor(0xFF000000.toInt())
            // The detail screen's buttons keep the D-pad; the iframe must not take focus.
            isFocusable = false
            isFocusableInTouchMode = false
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Lets the player start without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
        }
        // Bridge methods run on a WebView background thread, so the callbacks are posted.
        web.addJavascriptInterface(object {
            @JavascriptInterface fun shown() { web.post(onShown) }
            @JavascriptInterface fun failed(code: String) { web.post(onFailed) }
        }, "AndroidTrailer")

        // No trailing slash here, because the player's origin is compared as scheme and host.
        val base = "https://portal.example/".trimEnd('/')
        // Escapes the id for a single-quoted JS string; "<" is escaped so the text cannot close
        // the script tag.
        val jsId = youtubeId.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003c")
        val html = """
            <!DOCTYPE html><html><head><meta name="viewport" content="width=device-width,initial-scale=1">
            <style>html,body{margin:0;height:100%;background:#000;overflow:hidden}#p{width:100%;height:100%}</style></head>
            <body><div id="p"></div>
            <script src="https://www.youtube.com/iframe_api"></script>
            <script>
              var player, shown = false;
              function onYouTubeIframeAPIReady(){
                player = new YT.Player('p',{videoId:'$jsId',
                  playerVars:{autoplay:1,controls:0,modestbranding:1,playsinline:1,rel:0,fs:0,iv_load_policy:3,
                    origin:'$base',enablejsapi:1},
                  events:{
                    onReady:function(e){e.target.playVideo();},
                    onStateChange:function(e){ if(e.data==1 && !shown){ shown = true; AndroidTrailer.shown(); } },
                    onError:function(e){ AndroidTrailer.failed(''+e.data); }
                  }});
              }
            </script></body></html>
        """.trimIndent()
        // The page URL has the same origin as the one passed to the player.
        web.loadDataWithBaseURL("$base/", html, "text/html", "utf-8", null)
    }

    /** Stops the inline trailer; the screens destroy the WebView themselves. */
    fun stop(web: WebView) {
        // Loading a blank page stops the trailer's playback and sound.
        web.loadUrl("about:blank")
        web.visibility = View.GONE
    }
}
