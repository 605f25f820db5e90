package com.velvolin.iptv.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.LocalPlaylist
import com.velvolin.iptv.core.Playlists
import kotlinx.coroutines.launch

/**
 * The saved playlists, the active one marked. Selecting one makes it active and reloads the
 * catalog; a row can be edited (long press) or deleted, and "add" opens pairing. Started by
 * [PlaylistRecovery] it also says that the last load failed.
 */
class PlaylistsActivity : AppCompatActivity() {
    private lateinit var rv: RecyclerView
    private lateinit var empty: View
    private lateinit var status: TextView
    private val adapter = Adapter()
    /**
     * Blocks a second activation while a reload is running.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playlists)
        rv = findViewById(R.id.rv)
        empty = findViewById(R.id.empty)
        status = findViewById(R.id.status)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_pair).setOnClickListener {
            startActivity(Intent(this, DeviceActivity::class.java))
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // The flag is set when PlaylistRecovery opens this screen after a failed load.
        showLoadFailed(intent.getBooleanExtra(PlaylistRecovery.EXTRA_LOAD_FAILED, false))
    }

    /** A failed reload elsewhere brings the running screen back (CLEAR_TOP | SINGLE_TOP). */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent() calls see the new flag.
        setIntent(intent)
        showLoadFailed(intent.getBooleanExtra(PlaylistRecovery.EXTRA_LOAD_FAILED, false))
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return, which picks up playlists added through pairing.
        refresh()
    }

    private fun refresh() {
        val list = Playlists.all(this)
        adapter.submit(list)
        empty.isVisible = list.isEmpty()
        rv.isVisible = list.isNotEmpty()
    }

    private fun showLoadFailed(failed: Boolean) {
        status.isVisible = failed
        if (failed) status.setText(R.string.catalog_refresh_failed)
    }

    /** Makes [p] the active playlist and downloads its catalog; Home opens when that worked. */
    private fun activate(p: LocalPlaylist) {
        if (loading) return
        loading = true
        // Order matters: the new playlist becomes active before the catalog is dropped, and
        // refresh then marks its row at once.
        Playlists.activate(this, p)
        // The cached catalog belongs to the previous playlist.
        Catalog.invalidate(this)
        refresh()
        lifecycleScope.launch {
            // The finally block clears loading even when the reload throws.
            val ok = try { PlaylistReload.run(this@PlaylistsActivity) } finally { loading = false }
            if (ok) {
                startActivity(Intent(this@PlaylistsActivity, HomeActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            } else showLoadFailed(true)
        }
    }

    private fun confirmDelete(p: LocalPlaylist) {
        AlertDialog.Builder(this).setTitle(R.string.delete_playlist)
            .setMessage(getString(R.string.remove_playlist_fmt, p.name))
            .setPositiveButton(R.string.delete) { _, _ -> Playlists.remove(this, p.id); refresh() }
            .setNegativeButton(R.string.cancel, null).show()
    }

    /** Edits name and line (server, user, password; the URL for M3U), then saves and loads it. */
    private fun edit(p: LocalPlaylist) {
        // An M3U playlist is edited as a name and a URL only; the user and password fields are not
        // shown.
        val m3u = p.type == "m3u"
        fun field(hint: Int, value: String?, password: Boolean = false) = EditText(this).apply {
            this.hint = getString(hint); setText(value.orEmpty())
            // Password fields hide their text; the others use the URI keyboard.
            inputType = InputType.TYPE_CLASS_TEXT or
                (if (password) InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_TEXT_VARIATION_URI)
        }
        val name = field(R.string.playlist_name, p.name)
        val server = field(R.string.server_url, if (m3u) p.url else p.host)
        val user = field(R.string.username, p.username)
        val pass = field(R.string.password, p.password, password = true)
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // 20 dp in pixels; at density 2 that is 40 px at the sides and 20 px at the top.
            val pad = (20 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
            addView(name); addView(server)
            if (!m3u) { addView(user); addView(pass) }
        }
        AlertDialog.Builder(this).setTitle(R.string.edit_playlist).setView(form)
            .setPositiveButton(R.string.save_and_load) { _, _ ->
                val s = server.text.toString().trim()
                val edited = p.copy(
                    name = name.text.toString().trim().ifEmpty { p.name },
                    host = if (m3u) p.host else s,
                    url = if (m3u) s else p.url,
                    username = if (m3u) p.username else user.text.toString().trim(),
                    password = if (m3u) p.password else pass.text.toString(),
                )
                // Stored before activate(), so the saved entry matches the one being loaded.
                Playlists.update(this, edited)
                activate(edited)
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        private val items = ArrayList<LocalPlaylist>()

        /**
         * Replaces the whole list and redraws every row.
         */
        fun submit(list: List<LocalPlaylist>) { items.clear(); items.addAll(list); notifyDataSetChanged() }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.name)
            val meta: TextView = v.findViewById(R.id.meta)
            val accent: View = v.findViewById(R.id.accent)
            val activeDot: ImageView = v.findViewById(R.id.active_dot)
            val delete: View = v.findViewById(R.id.btn_delete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_playlist, parent, false))

        override fun onBindViewHolder(h: VH, position: Int) {
            val p = items[position]
            val active = Playlists.isActive(this@PlaylistsActivity, p)
            h.name.text = p.name
            // Xtream rows show "user  ·  host", skipping any part that is null.
            h.meta.text = if (p.type == "m3u") p.url.orEmpty() else listOfNotNull(p.username, p.host).joinToString("  ·  ")
            h.accent.isVisible = active
            h.activeDot.setImageResource(if (active) R.drawable.dot_active else R.drawable.dot)
            h.itemView.setOnClickListener { activate(p) }
            h.itemView.setOnLongClickListener { edit(p); true }
            h.delete.setOnClickListener { confirmDelete(p) }
        }

        override fun getItemCount() = items.size
    }
}
