package com.velvolin.iptv.ui

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvolin.iptv.BuildConfig
import com.velvolin.iptv.R
import com.velvolin.iptv.core.BrandManager
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.Library
import com.velvolin.iptv.core.PlaylistStore
import com.velvolin.iptv.core.Playlists
import com.velvolin.iptv.core.Prefs
import com.velvolin.iptv.core.UpdateManager
import com.velvolin.iptv.core.Warp
import com.velvolin.iptv.databinding.ActivitySettingsBinding
import com.velvolin.iptv.ui.widget.SciFiTileDrawable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class SettingsActivity : AppCompatActivity() {

    private data class Tile(@DrawableRes val icon: Int, @StringRes val label: Int, val action: () -> Unit)

    /**
     * Registered as a property so it exists before the activity starts, as
     * registerForActivityResult requires. Only RESULT_OK goes on to enable Warp.
     */
    private val vpnPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
            if (r.resultCode == RESULT_OK) doEnableWarp() else toast(getString(R.string.vpn_denied))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.btnBack.setOnClickListener { finish() }
        val footer = BrandManager.footerText(this) ?: getString(R.string.copyright_fmt, applicationInfo.loadLabel(packageManager))
        b.footer.text = "${getString(R.string.mac_address)}: ${Device.id(this)}    ·    " +
                "${getString(R.string.device_key)}: ${Device.activationKey(this)}    ·    $footer"
        BrandManager.applyTextColor(b.footer)
        b.footer.background = SciFiTileDrawable(resources.displayMetrics.density)
        b.footer.setPadding(dp(28), dp(11), dp(28), dp(11))

        val all = listOf(
            Tile(R.drawable.ic_add, R.string.s_add_playlist) { startActivity(Intent(this, DeviceActivity::class.java)) },
            Tile(R.drawable.ic_lock, R.string.s_parental) { parental() },
            Tile(R.drawable.ic_lock, R.string.s_parental_lock) { parentalLock() },
            Tile(R.drawable.ic_guide, R.string.s_change_playlist) { startActivity(Intent(this, PlaylistsActivity::class.java)) },
            Tile(R.drawable.ic_refresh, R.string.s_reload) { reloadPlaylist() },
            Tile(R.drawable.ic_clock, R.string.s_auto_refresh) {
                val labels = arrayOf(getString(R.string.refresh_manual), getString(R.string.refresh_1d),
                    getString(R.string.refresh_3d), getString(R.string.refresh_1w), getString(R.string.refresh_1m))
                // Parallel to labels: index 2 is "3 days" and stores 3.
                val days = intArrayOf(0, 1, 3, 7, 30)
                choose(R.string.s_auto_refresh, labels,
                    days.indexOf(Prefs.refreshDays(this)).coerceAtLeast(0)) {
                    Prefs.setRefreshDays(this, days[it])
                }
            },
            Tile(R.drawable.ic_globe, R.string.s_change_language) { chooseLanguage() },
            Tile(R.drawable.ic_layout, R.string.s_change_layout) {
                choose(R.string.s_change_layout, arrayOf(getString(R.string.layout_grid),
                    getString(R.string.layout_list)), if (Prefs.layout(this) == "list") 1 else 0) {
                    Prefs.setLayout(this, if (it == 1) "list" else "grid")
                }
            },
            Tile(R.drawable.ic_layout, R.string.s_theme) {
                choose(R.string.s_theme, arrayOf(getString(R.string.theme_grid), getString(R.string.theme_cluster),
                    getString(R.string.theme_hero), getString(R.string.theme_list), getString(R.string.theme_backdrop)),
                    Prefs.homeStyle(this)) { Prefs.setHomeStyle(this, it) }
            },
            Tile(R.drawable.ic_eye_off, R.string.s_hide_live) { hideCats("live") },
            Tile(R.drawable.ic_eye_off, R.string.s_hide_vod) { hideCats("vod") },
            Tile(R.drawable.ic_eye_off, R.string.s_hide_series) { hideCats("series") },
            Tile(R.drawable.ic_trash, R.string.s_clear_live) { clearHistory("live") },
            Tile(R.drawable.ic_trash, R.string.s_clear_movies) { clearHistory("movie") },
            Tile(R.drawable.ic_trash, R.string.s_clear_series) { clearHistory("series") },
            Tile(R.drawable.ic_sort, R.string.s_live_sort) {
                choose(R.string.s_live_sort, arrayOf(getString(R.string.sort_default), getString(R.string.sort_name)),
                    if (Prefs.liveSort(this) == "name") 1 else 0) { Prefs.setLiveSort(this, if (it == 1) "name" else "default") }
            },
            Tile(R.drawable.ic_live, R.string.s_stream_format) {
                choose(R.string.s_stream_format, arrayOf("TS", "M3U8", getString(R.string.dev_auto)),
                    when (Prefs.streamFormat(this)) { "m3u8" -> 1; "auto" -> 2; else -> 0 }) {
                    Prefs.setStreamFormat(this, when (it) { 1 -> "m3u8"; 2 -> "auto"; else -> "ts" })
                }
            },
            Tile(R.drawable.ic_launch, R.string.s_external) {
                choose(R.string.s_external, arrayOf(getString(R.string.player_internal), "VLC", "MX Player"),
                    when (Prefs.externalPlayer(this)) { "vlc" -> 1; "mx" -> 2; else -> 0 }) {
                    Prefs.setExternalPlayer(this, when (it) { 1 -> "vlc"; 2 -> "mx"; else -> "internal" })
                }
            },
            Tile(R.drawable.ic_live, R.string.s_decoder) {
                choose(R.string.s_decoder, arrayOf(getString(R.string.dec_auto),
                    getString(R.string.dec_hardware), getString(R.string.dec_software)),
                    when (Prefs.userDecoder(this)) { "hw" -> 1; "sw" -> 2; else -> 0 }) {
                    Prefs.setUserDecoder(this, when (it) { 1 -> "hw"; 2 -> "sw"; else -> "auto" })
                }
            },
            Tile(R.drawable.ic_live, R.string.s_automatic) {
                choose(R.string.s_automatic, arrayOf(getString(R.string.off), getString(R.string.on)),
                    if (Prefs.autoPlay(this)) 1 else 0) { Prefs.setAutoPlay(this, it == 1) }
            },
            Tile(R.drawable.ic_clock, R.string.s_time_format) {
                choose(R.string.s_time_format, arrayOf(getString(R.string.fmt_12h),
                    getString(R.string.fmt_24h)), if (Prefs.is24h(this)) 1 else 0) {
                    Prefs.setTimeFormat(this, it == 1)
                }
            },
            Tile(R.drawable.ic_cc, R.string.s_subtitle) {
                choose(R.string.s_subtitle, arrayOf(getString(R.string.sub_small),
                    getString(R.string.sub_normal), getString(R.string.sub_large)),
                    when (Prefs.subtitleSize(this)) { "small" -> 0; "large" -> 2; else -> 1 }) {
                    Prefs.setSubtitleSize(this, when (it) { 0 -> "small"; 2 -> "large"; else -> "normal" })
                }
            },
            Tile(R.drawable.ic_clock, R.string.s_epg_offset) {
                // Minutes, parallel to labels: index 3 is "+2h" and stores 120; index 6 is "-1h"
                // and stores -60.
                val vals = intArrayOf(0, 30, 60, 120, 180, -30, -60, -120, -180)
                val labels = arrayOf(getString(R.string.epg_device_time), "+30m","+1h","+2h","+3h","-30m","-1h","-2h","-3h")
                // A stored offset not in vals shows as device time (index 0) until one is picked.
                choose(R.string.s_epg_offset, labels, vals.indexOf(Prefs.epgOffsetMin(this)).coerceAtLeast(0)) {
                    Prefs.setEpgOffsetMin(this, vals[it])
                }
            },
            Tile(R.drawable.ic_refresh, R.string.s_update) { UpdateManager.check(this) },
            Tile(R.drawable.ic_wrench, R.string.s_fix_stream) { fixStreaming() },
            Tile(R.drawable.ic_shield, R.string.s_warp) { toggleWarp() },
            Tile(R.drawable.ic_person, R.string.s_account) { account() }
        )
        // Tiles are matched by label resource, so these three labels must stay unique to their
        // tiles.
        val tiles = if (BuildConfig.HOTEL_MODE) {
            // hotel builds hide the playlist and account tiles
            val hide = setOf(R.string.s_add_playlist, R.string.s_change_playlist, R.string.s_account)
            all.filter { it.label !in hide }
        } else all
        // 720dp and wider gets 4 columns; narrower screens get 3.
        b.rv.layoutManager = GridLayoutManager(this, if (resources.configuration.screenWidthDp >= 720) 4 else 3)
        b.rv.adapter = TileAdapter(tiles)
    }

    private inner class TileAdapter(private val items: List<Tile>) :
        RecyclerView.Adapter<TileAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val icon: ImageView = v.findViewById(R.id.icon)
            val label: TextView = v.findViewById(R.id.label)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_setting_tile, parent, false)
            // Density is passed so the drawable scales with the screen.
            v.background = SciFiTileDrawable(resources.displayMetrics.density)
            return VH(v)
        }
        override fun onBindViewHolder(holder: VH, position: Int) {
            val t = items[position]
            holder.icon.setImageResource(t.icon)
            holder.label.setText(t.label)
            // Set on every bind, because recycled holders otherwise keep the previous tile's
            // action.
            holder.itemView.setOnClickListener { t.action() }
        }
        override fun getItemCount() = items.size
    }

    private fun choose(title: Int, options: Array<String>, current: Int, onPick: (Int) -> Unit) {
        AlertDialog.Builder(this).setTitle(title)
            .setSingleChoiceItems(options, current) { d, i -> onPick(i); d.dismiss() }
            .setNegativeButton(R.string.cancel, null).show()
    }

    /** App-language picker; "system" = follow the system language. */
    private fun chooseLanguage() {
        val tags = arrayOf("system", "en", "ar", "fr", "es")
        val labels = arrayOf(getString(R.string.follow_system), "English", "العربية", "Français", "Español")
        // An unknown stored tag preselects "system".
        val cur = tags.indexOf(Prefs.language(this)).coerceAtLeast(0)
        AlertDialog.Builder(this).setTitle(R.string.language)
            .setSingleChoiceItems(labels, cur) { d, i ->
                d.dismiss()
                val tag = tags[i]
                Prefs.setLanguage(this, tag)
                // An empty locale list returns the app to the system language. Any other tag
                // becomes the single app locale.
                AppCompatDelegate.setApplicationLocales(
                    if (tag == "system") LocaleListCompat.getEmptyLocaleList()
                    else LocaleListCompat.forLanguageTags(tag)
                )
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    fun hideCats(section: String, preset: Set<String>? = null) {
        lifecycleScope.launch {
            val cats = when (section) {
                "live" -> Catalog.liveCategories(this@SettingsActivity, true)
                "vod" -> Catalog.vodCategories(this@SettingsActivity, true)
                else -> Catalog.seriesCategories(this@SettingsActivity, true)
            }
            // With no categories, only a toast is shown and no dialog opens.
            if (cats.isEmpty()) { toast(getString(R.string.no_categories)); return@launch }
            val names = cats.map { it.name }.toTypedArray()
            // Ids already hidden but absent from this category list stay in the set and are saved
            // back unchanged. A non-null preset replaces the stored set as the starting selection,
            // which is how Select all / Clear all reopen the dialog.
            val hidden = (preset ?: Prefs.hidden(this@SettingsActivity, section)).toMutableSet()
            // Parallel to cats and names, so the dialog index i is the same category in all three.
            val checked = cats.map { it.id in hidden }.toBooleanArray()
            // Decided from the state the dialog opened with. Ticking boxes by hand does not change
            // the neutral button's label or what it does.
            val allHidden = cats.all { it.id in hidden }
            AlertDialog.Builder(this@SettingsActivity)
                .setTitle(getString(R.string.hide_categories))
                .setMultiChoiceItems(names, checked) { _, i, isChecked ->
                    if (isChecked) hidden.add(cats[i].id) else hidden.remove(cats[i].id)
                }
                .setPositiveButton(R.string.save) { _, _ ->
                    Prefs.setHidden(this@SettingsActivity, section, hidden)
                    toast(getString(R.string.done))
                }
                .setNeutralButton(getString(if (allHidden) R.string.clear_all else R.string.select_all)) { _, _ ->
                    hideCats(section, if (allHidden) emptySet() else cats.map { it.id }.toSet())
                }
                .setNegativeButton(R.string.cancel, null).show()
        }
    }

    private fun clearHistory(section: String) {
        // "movie" and "series" map to the library keys "movie" and "ep". Live history is kept in
        // Prefs instead. Any other section clears nothing but still shows the toast.
        when (section) {
            "live" -> Prefs.clearLastLive(this)
            "movie" -> Library.clearHistory(this, "movie")
            "series" -> Library.clearHistory(this, "ep")
        }
        Toast.makeText(this, R.string.cleared, Toast.LENGTH_SHORT).show()
    }

    /** Settings → Reload Playlist, run through PlaylistReload; repeated taps are ignored while it runs. */
    private fun reloadPlaylist() {
        if (reloadingPlaylist) return
        if (!PlaylistStore.has(this)) { toast(getString(R.string.no_playlist_yet)); return }
        // Set before the coroutine starts, so a second tap in between is ignored. The finally
        // resets it even if the reload throws or the scope is cancelled, so the tile never stays
        // dead.
        reloadingPlaylist = true
        lifecycleScope.launch {
            try { PlaylistReload.run(this@SettingsActivity) }
            finally { reloadingPlaylist = false }
        }
    }
    /**
     * Kept per activity instance only. A new SettingsActivity starts with it false.
     */
    private var reloadingPlaylist = false

    private fun toggleWarp() {
        // A tap while Warp is up only turns it off and never reconnects.
        if (Warp.isUp(this)) { Warp.disable(this); toast(getString(R.string.warp_off)); return }
        // null means VPN consent is already granted. Otherwise the returned intent must be shown
        // to the user first.
        val intent = VpnService.prepare(this)
        if (intent != null) vpnPermission.launch(intent) else doEnableWarp()
    }

    private fun doEnableWarp() {
        toast(getString(R.string.connecting_warp))
        lifecycleScope.launch {
            val r = Warp.enable(this@SettingsActivity)
            toast(if (r.isSuccess) getString(R.string.warp_on)
                  else getString(R.string.warp_failed_fmt, r.exceptionOrNull()?.message ?: "error"))
        }
    }

    /** Sets the parental PIN. An existing PIN (or the reset code) must be entered first;
     *  the Forgot option asks for the reset code, then leads to a new PIN. */
    private fun parental() {
        val stored = Prefs.parentalPin(this)
        // With no stored PIN, setting a new one needs no check.
        if (!stored.isNullOrEmpty()) {
            val inp = EditText(this).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD; hint = getString(R.string.enter_current_pin) }
            val b = AlertDialog.Builder(this).setTitle(R.string.s_parental)
                .setMessage(getString(R.string.enter_current_pin_msg))
                .setView(pad(inp))
                .setPositiveButton(R.string.cont) { _, _ ->
                    val entered = inp.text?.toString()?.trim().orEmpty()
                    // A blank reset code is treated as absent. The isNotEmpty check means an empty
                    // entry never matches either value.
                    val master = Prefs.parentalResetCode(this)?.takeIf { it.isNotBlank() }
                    if (entered.isNotEmpty() && (entered == stored || entered == master)) promptSetPin()
                    else toast(getString(R.string.wrong_pin))
                }
                .setNegativeButton(R.string.cancel, null)
            // The builder is handed over without show(). The lambda is the route taken after the
            // Forgot path.
            ParentalGate.showWithForgot(this, b) { promptSetPin() }
        } else promptSetPin()
    }

    /** Parental Lock: after the PIN is entered, pick a section and lock categories in it.
     *  A PIN has to be set first. */
    private fun parentalLock() {
        val pin = Prefs.parentalPin(this)
        // Locking needs a PIN, so without one the user is offered to set it and the lock flow
        // stops.
        if (pin.isNullOrEmpty()) {
            AlertDialog.Builder(this).setTitle(R.string.s_parental_lock)
                .setMessage(getString(R.string.set_pin_before_lock))
                .setPositiveButton(getString(R.string.set_pin)) { _, _ -> promptSetPin() }
                .setNegativeButton(R.string.cancel, null).show()
            return
        }
        val inp = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD; hint = getString(R.string.enter_current_pin) }
        AlertDialog.Builder(this).setTitle(R.string.s_parental_lock).setView(pad(inp))
            .setPositiveButton(R.string.cont) { _, _ ->
                if (inp.text?.toString()?.trim() == pin) chooseLockSection()
                else toast(getString(R.string.wrong_pin))
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun chooseLockSection() {
        val names = arrayOf(getString(R.string.live_tv), getString(R.string.movies), getString(R.string.series))
        val keys = arrayOf("live", "vod", "series")
        AlertDialog.Builder(this).setTitle(R.string.s_parental_lock)
            .setItems(names) { _, i -> lockCats(keys[i]) }
            .show()
    }

    private fun lockCats(section: String) {
        lifecycleScope.launch {
            val cats = when (section) {
                "live" -> Catalog.liveCategories(this@SettingsActivity, true)
                "vod" -> Catalog.vodCategories(this@SettingsActivity, true)
                else -> Catalog.seriesCategories(this@SettingsActivity, true)
            }
            if (cats.isEmpty()) { toast(getString(R.string.no_categories)); return@launch }
            val names = cats.map { it.name }.toTypedArray()
            // Locked ids outside the current category list are kept on save.
            val locked = Prefs.parentalCats(this@SettingsActivity, section).toMutableSet()
            val checked = cats.map { it.id in locked }.toBooleanArray()
            AlertDialog.Builder(this@SettingsActivity)
                .setTitle(getString(R.string.lock_categories_pin))
                .setMultiChoiceItems(names, checked) { _, i, isChecked ->
                    if (isChecked) locked.add(cats[i].id) else locked.remove(cats[i].id)
                }
                .setPositiveButton(R.string.save) { _, _ ->
                    Prefs.setParentalCats(this@SettingsActivity, section, locked)
                    toast(getString(R.string.done))
                }
                .setNegativeButton(R.string.cancel, null).show()
        }
    }

    private fun promptSetPin() {
        val inp = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD; hint = getString(R.string.new_pin_hint) }
        AlertDialog.Builder(this).setTitle(R.string.s_parental).setView(pad(inp))
            .setPositiveButton(R.string.save) { _, _ ->
                val v = inp.text?.toString()?.trim()
                // A blank entry stores null, which removes the PIN. After that, parental() goes
                // straight to a new PIN and parentalLock() asks for one to be set first.
                Prefs.setParentalPin(this, if (v.isNullOrEmpty()) null else v); toast(getString(R.string.done))
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun fixStreaming() {
        toast("…")
        lifecycleScope.launch {
            val ok = Catalog.fixHost(this@SettingsActivity)
            // A non-null result from fixHost counts as a switch to a working server.
            toast(if (ok != null) getString(R.string.switched_server)
                  else getString(R.string.no_server_found))
        }
    }

    private fun account() {
        val dto = PlaylistStore.get(this)
        val expiryView = TextView(this).apply {
            setTextColor(getColor(R.color.color_yellow)); textSize = 15f
            setPadding(0, 0, 0, dp(8))
            text = getString(R.string.expiry_checking)
        }
        fun field(hintRes: Int, value: String?) = EditText(this).apply {
            hint = getString(hintRes); setText(value ?: "")
            inputType = InputType.TYPE_CLASS_TEXT
        }
        val user = field(R.string.username, dto?.username)
        val pass = field(R.string.password, dto?.password)
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(8), dp(20), 0)
            addView(expiryView); addView(user); addView(pass)
        }
        AlertDialog.Builder(this).setTitle(R.string.s_account).setView(column)
            .setPositiveButton(R.string.save) { _, _ ->
                val current = PlaylistStore.get(this) ?: return@setPositiveButton
                val updated = current.copy(username = user.text?.toString()?.trim().orEmpty(),
                                           password = pass.text?.toString()?.trim().orEmpty())
                // The expiry is carried over unchanged, and the same record is written to both
                // PlaylistStore and Playlists.
                val exp = PlaylistStore.expiresAt(this)
                PlaylistStore.save(this, updated, exp)
                Playlists.addFromDto(this, updated, exp)
                toast(getString(R.string.done))
            }
            .setNegativeButton(R.string.cancel, null).show()
        // Runs after the dialog is shown, so the expiry line fills in later.
        lifecycleScope.launch {
            // Any failure shows the unknown text instead of an error. The value is used as epoch
            // milliseconds.
            val exp = runCatching { Catalog.accountExpiry(this@SettingsActivity) }.getOrNull()
            expiryView.text = if (exp != null)
                getString(R.string.expiry_fmt, SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(exp)))
            else getString(R.string.expiry_unknown)
        }
    }

    private fun pad(v: View): View =
        LinearLayout(this).apply { setPadding(dp(20), dp(8), dp(20), 0); addView(v) }

    /**
     * Truncates: 28dp at density 2.0 gives 56px, and 11dp at 1.5 gives 16px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
    fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens and dialogs.
        UpdateManager.resumeIfPending(this)
    }
}
