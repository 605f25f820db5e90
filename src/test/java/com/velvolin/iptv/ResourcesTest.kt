package com.velvolin.iptv

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velvolin.iptv.core.Qr
import com.velvolin.iptv.databinding.*
import com.velvolin.iptv.ui.guide.ObservableHScroll
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Layouts are inflated under the app theme so the theme attributes they use resolve.
     */
    private val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.AppTheme))

    /** Every id in the committed R classes names the resource it was pinned to. */
    @Test fun committedIdsResolve() {
        val rs = listOf(R::class.java, androidx.recyclerview.R::class.java,
            androidx.lifecycle.runtime.R::class.java, coil.base.R::class.java)
        for (type in rs.flatMap { it.declaredClasses.toList() }) {
            // styleable fields are arrays and attribute indices, not resource ids, so getInt
            // cannot read them as ids.
            if (type.simpleName == "attr" || type.simpleName == "styleable") continue
            for (f in type.declaredFields) {
                val id = f.getInt(null)
                // A style field replaces dots with underscores: field AppTheme_Dialog names
                // style/AppTheme.Dialog.
                val name = if (type.simpleName == "style") f.name.replace('_', '.') else f.name
                assertEquals("$type.${f.name}", "${type.simpleName}/$name",
                    app.resources.getResourceTypeName(id) + "/" + app.resources.getResourceEntryName(id))
                // The art loads too (nine-patches, PNGs and shapes alike).
                if (type.simpleName == "drawable") assertNotNull(f.name, app.getDrawable(id))
            }
        }
        assertEquals("TREX IPTV", app.getString(R.string.app_name))
    }

    @Test fun layoutsInflateThroughTheirBindings() {
        // Each binding's inflate throws if a view it binds is missing.
        ActivityCatalogBinding.inflate(inflater); ActivityCatchupBinding.inflate(inflater)
        ActivityDeviceBinding.inflate(inflater); ActivityGuideBinding.inflate(inflater)
        ActivityLiveBinding.inflate(inflater); ActivityMovieDetailBinding.inflate(inflater)
        ActivityHomeClusterBinding.inflate(inflater); ActivityHomeHeroBinding.inflate(inflater)
        ActivityHomeListBinding.inflate(inflater); ActivityHomeBackdropBinding.inflate(inflater)
        ActivitySplashBinding.inflate(inflater); ActivityRoomBinding.inflate(inflater)
        ActivitySearchBinding.inflate(inflater); ActivitySeriesDetailBinding.inflate(inflater)
        ActivitySettingsBinding.inflate(inflater); ActivityUnauthorizedBinding.inflate(inflater)
        // HomeActivity binds whichever style it inflated as ActivityHomeBinding.
        for (layout in listOf(R.layout.activity_home, R.layout.activity_home_cluster, R.layout.activity_home_hero,
                R.layout.activity_home_list, R.layout.activity_home_backdrop)) {
            // bind checks that every home style has all the views ActivityHomeBinding reads.
            ActivityHomeBinding.bind(inflater.inflate(layout, null))
        }
        // Rows and dialogs: the views their ViewHolders and findViewById calls read, with those classes.
        val tv = TextView::class.java; val iv = ImageView::class.java; val bar = ProgressBar::class.java
        // Layouts mapped to an empty list only have to inflate.
        val views = mapOf(
            R.layout.item_category_count to listOf(R.id.cat_name to tv, R.id.cat_count to tv),
            R.layout.item_channel to listOf(R.id.num to tv, R.id.logo to iv, R.id.name to tv, R.id.archive to iv,
                R.id.fav_badge to iv),
            R.layout.item_epg to listOf(R.id.time to tv, R.id.title to tv, R.id.desc to tv),
            R.layout.item_episode to listOf(R.id.ep_title to tv, R.id.ep_progress to bar, R.id.ep_watched to iv),
            R.layout.item_guide_row to listOf(R.id.channel_cell to View::class.java, R.id.logo to iv,
                R.id.channel_name to tv, R.id.hscroll to ObservableHScroll::class.java,
                R.id.cells to LinearLayout::class.java),
            R.layout.item_poster to listOf(R.id.poster to iv, R.id.title to tv, R.id.progress to bar, R.id.fav_badge to iv),
            R.layout.item_search to listOf(R.id.poster to iv, R.id.name to tv, R.id.kind to tv),
            R.layout.item_setting_tile to listOf(R.id.icon to iv, R.id.label to tv),
            R.layout.dialog_support to listOf(R.id.support_qr to iv, R.id.support_text to tv),
            R.layout.item_category to emptyList(), R.layout.item_spinner to emptyList(),
            R.layout.activity_player to emptyList(), R.layout.activity_playlists to emptyList(),
            R.layout.item_playlist to emptyList(),
        )
        for ((layout, ids) in views) {
            val root = inflater.inflate(layout, null)
            for ((id, cls) in ids) {
                // isInstance is false for null, so a missing id fails as well as a view of the
                // wrong class.
                assertTrue(app.resources.getResourceName(id), cls.isInstance(root.findViewById<View>(id)))
            }
        }
        // CategoryAdapter and the season spinner's ArrayAdapter use a bare TextView row.
        assertTrue(inflater.inflate(R.layout.item_category, null) is TextView)
        assertTrue(inflater.inflate(R.layout.item_spinner, null) is TextView)
    }

    /** Each format string takes the arguments its caller passes (a wrong conversion would throw). */
    @Test fun formatStringsTakeTheirCallersArguments() {
        val res = app.resources
        // A count of 1 selects the "one" quantity form.
        assertEquals("1 day", res.getQuantityString(R.plurals.days_count, 1, 1))
        val days = res.getQuantityString(R.plurals.days_count, 3, 3)
        assertEquals("3 days", days)
        val date = "1 May 2026"
        // Only checks that each argument shows up in the text. A conversion that does not fit its
        // argument's type makes getString throw.
        fun check(id: Int, vararg args: Any) {
            val text = app.getString(id, *args)
            args.forEach { assertTrue("$text / $it", text.contains(it.toString())) }
        }
        check(R.string.syncing_fmt, "Movies: 120", 2, 5)
        check(R.string.device_info_fmt, "00:11:A2:3F:9C:7B", "K7Q2M9")
        check(R.string.room_badge, "204")
        check(R.string.expiry_banner_soon, days, date)
        check(R.string.sub_expires, days, date)
        for (id in listOf(R.string.expiry_banner_expired, R.string.expiry_banner_valid, R.string.sub_expired,
                R.string.expiry_fmt)) check(id, date)
        // The application label is a CharSequence, so the string's conversion must accept one.
        check(R.string.copyright_fmt, app.applicationInfo.loadLabel(app.packageManager))
        check(R.string.scan_hint, "https://portal.example/add")
        check(R.string.season_n, 2)
        for (id in listOf(R.string.warp_failed_fmt, R.string.cast_fmt, R.string.director_fmt, R.string.aspect_fmt,
                R.string.playback_error_fmt, R.string.remove_playlist_fmt, R.string.update_failed_fmt)) check(id, "x y")
    }

    /** Home and pairing, drawn natively at Robolectric's 320x470: the PNGs land in target/. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun homeAndPairingDrawOnScreen() {
        // Fixed clock, date and expiry texts keep the shot the same on every run.
        val (home, homeShot) = shot(R.layout.activity_home, "home") {
            val b = ActivityHomeBinding.bind(it)
            b.clock.text = "20:45"; b.date.text = "Friday, 12 December"
            b.expiry.visibility = View.VISIBLE; b.expiry.text = app.getString(R.string.expiry_banner_valid, "1 May 2026")
        }
        val (device, deviceShot) = shot(R.layout.activity_device, "pairing") {
            val b = ActivityDeviceBinding.bind(it)
            b.valId.text = "00:11:A2:3F:9C:7B"; b.valKey.text = "K7Q2M9"
            b.subtitle.text = app.getString(R.string.scan_hint, "https://portal.example/add")
            b.qr.setImageBitmap(Qr.bitmap("https://portal.example/add?key=K7Q2M9", 256))
        }
        val bg = app.getColor(R.color.bg_dark)
        for ((root, bmp, ids) in listOf(
            Triple(home, homeShot, listOf(R.id.tile_live, R.id.tile_movies, R.id.tile_series, R.id.tile_catchup, R.id.logo)),
            Triple(device, deviceShot, listOf(R.id.qr_card, R.id.val_key, R.id.btn_submit, R.id.title)),
        )) {
            for (id in ids) {
                val v = root.findViewById<View>(id)
                val r = Rect()
                // Wholly on screen, and drawn in something other than the background colour.
                assertTrue(app.resources.getResourceName(id), v.getGlobalVisibleRect(r) && r.width() == v.width &&
                    r.height() == v.height)
                // A single pixel differing from bg_dark is enough to count the view as drawn.
                assertTrue(app.resources.getResourceName(id),
                    (r.left until r.right).any { x -> (r.top until r.bottom).any { y -> bmp.getPixel(x, y) != bg } })
            }
        }
    }

    private fun shot(layout: Int, name: String, fill: (View) -> Unit): Pair<View, Bitmap> {
        // A bare AppCompatActivity hosts the layout, so none of the app's screen logic runs.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = activity.layoutInflater.inflate(layout, null)
        fill(root)
        // The layout is filled before setContentView, so the first layout pass measures the real
        // texts.
        activity.setContentView(root)
        // Idling runs the pending layout pass; without it the decor view has no size to draw.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        File("target/$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return root to bmp
    }
}
