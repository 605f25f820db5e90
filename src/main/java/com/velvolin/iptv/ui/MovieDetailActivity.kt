package com.velvolin.iptv.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import coil.load
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.Tmdb
import com.velvolin.iptv.databinding.ActivityMovieDetailBinding
import kotlinx.coroutines.launch

/**
 * Detail screen for a movie: backdrop, title, Play / Trailer actions and a
 * metadata block (year, genre, duration, rating and plot) loaded from the catalog.
 *
 * When a TMDB trailer is found it is played inline; the "Trailer" button opens
 * [TrailerActivity] with the TMDB or provider trailer.
 */
class MovieDetailActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMovieDetailBinding
    private var url: String = ""
    private var id: String = ""
    private var name: String = ""
    private var image: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMovieDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        url = intent.getStringExtra(EXTRA_URL).orEmpty()
        id = intent.getStringExtra(EXTRA_ID).orEmpty()
        name = intent.getStringExtra(EXTRA_NAME).orEmpty()
        image = intent.getStringExtra(EXTRA_IMAGE)

        binding.title.text = name
        image?.takeIf { it.isNotBlank() }?.let { binding.backdrop.load(it) }

        binding.btnBack.setOnClickListener { finish() }
        binding.btnPlay.setOnClickListener { play() }
        // Focus starts on Play so a remote's select key plays straight away.
        binding.btnPlay.requestFocus()

        // Pull rich metadata live. A network failure just leaves the basics.
        binding.loading.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any exception from the catalog lookup becomes null, so metaLine and the plot fall
            // back to empty text instead of crashing the screen.
            val info = runCatching { Catalog.vodInfo(this@MovieDetailActivity, id) }.getOrNull()
            binding.loading.visibility = View.GONE
            binding.meta.text = metaLine(info)
            binding.plot.text = info?.plot?.takeIf { it.isNotBlank() }.orEmpty()
            info?.backdrop?.takeIf { it.isNotBlank() }?.let { binding.backdrop.load(it) }

            // Trailer and backdrop from TMDB; a failure is ignored.
            val hit = runCatching { Tmdb.trailer(name, false) }.getOrNull()
            // Backdrop precedence is the order of the load calls: the intent image first, then the
            // catalog backdrop, then the TMDB backdrop, each replacing the previous only when
            // non-blank.
            hit?.backdrop?.takeIf { it.isNotBlank() }?.let { binding.backdrop.load(it) }

            // Trailer button uses the TMDB key, else the provider's trailer; only a TMDB key plays inline.
            val youtubeId = hit?.youtubeKey ?: Trailer.youtubeId(info?.trailer)
            if (youtubeId != null) {
                binding.btnTrailer.visibility = View.VISIBLE
                binding.btnTrailer.setOnClickListener {
                    TrailerActivity.start(this@MovieDetailActivity, youtubeId)
                }
                // Only a TMDB key starts inline playback; a trailer found only through the
                // provider is reachable through the button alone. The callbacks show the player
                // view on success and hide it on failure.
                hit?.youtubeKey?.let { key ->
                    Trailer.play(binding.trailer, key,
                        { binding.trailer.visibility = View.VISIBLE },
                        { binding.trailer.visibility = View.GONE })
                }
            }
        }
    }

    private fun play() {
        // With no stream URL there is nothing to play, so the button just closes the screen.
        if (url.isBlank()) { finish(); return }
        PlayerActivity.start(this, url, name,
            kind = "movie", mediaId = id, image = image)
    }

    private fun metaLine(m: Catalog.MediaInfo?): String {
        if (m == null) return ""
        val parts = listOfNotNull(
            m.year?.takeIf { it.isNotBlank() },
            m.genre?.takeIf { it.isNotBlank() },
            m.duration?.takeIf { it.isNotBlank() },
            m.rating?.takeIf { it.isNotBlank() && it != "0" }?.let { "★ $it" },
        )
        // Blank or null fields are dropped before joining, so a movie with only year 2010 and
        // genre Drama shows "2010   ·   Drama" with no empty separators.
        return parts.joinToString("   ·   ")
    }

    override fun onStop() {
        super.onStop()
        // Playback is halted whenever the screen leaves view; the view itself is released only in
        // onDestroy.
        Trailer.stop(binding.trailer)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.trailer.destroy()
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_ID = "id"
        private const val EXTRA_NAME = "name"
        private const val EXTRA_IMAGE = "image"

        fun start(ctx: Context, url: String, id: String, name: String, image: String?) {
            ctx.startActivity(Intent(ctx, MovieDetailActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_ID, id)
                putExtra(EXTRA_NAME, name)
                putExtra(EXTRA_IMAGE, image)
            })
        }
    }
}
