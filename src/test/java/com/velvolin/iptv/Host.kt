package com.velvolin.iptv

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowResources
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.File
import java.time.Duration

/**
 * Plays the Android host's part for the app under Robolectric: starts every activity the app asks
 * for, finishes the ones it finishes, runs the main looper, and shows what is on screen.
 */
class Host {
    /**
     * The activities the host keeps alive, the top one last.
     */
    val stack = ArrayList<ActivityController<out Activity>>()
    /** Intents for activities outside the app (system settings, other apps), in order. */
    val outside = ArrayList<Intent>()
    val top: Activity? get() = stack.lastOrNull()?.get()
    private val app = RuntimeEnvironment.getApplication()

    init {
        // A TV: windows start out of touch mode, so D-pad focus works as on the device.
        Class.forName("org.robolectric.shadows.ShadowWindowManagerGlobal").getDeclaredMethod("setInTouchMode", Boolean::class.java)
            .apply { isAccessible = true }.invoke(null, false)
    }

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val flags = intent.flags
        // Only the topmost instance of the class counts when clearing back to it.
        val existing = stack.indexOfLast { it.get().javaClass == cls }
        // With FLAG_ACTIVITY_CLEAR_TOP and the class already on the stack, everything above it is
        // destroyed, newest first, and the existing instance gets the intent instead of a new one
        // being built.
        if (existing >= 0 && flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack[existing].newIntent(intent).resume()
            return stack[existing].get()
        }
        // FLAG_ACTIVITY_CLEAR_TASK empties the whole stack before the new activity is built.
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).pause().stop().destroy()
        }
        // The covered activity stops as it would under a new screen; setup() takes the new one
        // through create, start and resume.
        stack.lastOrNull()?.pause()?.stop()
        val c = Robolectric.buildActivity(cls, intent).setup()
        stack += c
        return c.get()
    }

    fun start(cls: Class<out Activity>) = start(Intent(app, cls))

    /** Runs the app for [ms] of clock time, following every start and finish it makes. */
    fun pump(ms: Long = 300) {
        // uptimeMillis is the looper's clock, which moves with idleFor. pump(500) therefore runs
        // about 10 rounds of 50 ms, with roughly 200 ms of real sleep between them.
        val until = SystemClock.uptimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The real sleep gives background threads, such as network calls, time to deliver
            // before the next idle.
            Thread.sleep(20)
            follow()
        } while (SystemClock.uptimeMillis() < until)
    }

    /** Runs the app until [done] holds, for at most [seconds] of real time (network calls take real time). */
    fun until(seconds: Int = 30, done: () -> Boolean) {
        // This uses wall-clock time, because the looper clock only moves while pumping. The 1000L
        // keeps seconds * 1000 from overflowing Int.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out on ${top?.javaClass?.simpleName}: ${texts()}" }
            pump(100)
        }
    }

    private fun follow() {
        while (true) {
            // Drains every start the app queued, in order, including starts queued by activities
            // started in this loop. An intent with no component, or one outside the app's package,
            // is only recorded.
            val next = shadowOf(app).nextStartedActivity ?: break
            val name = next.component?.className
            if (name != null && name.startsWith(app.packageName)) start(next)
            else { outside += next; println("[host] outside intent: $next") }
        }
        // Finished activities leave the stack before the one below comes back. That one was
        // stopped when covered, so it restarts before resuming.
        val finished = stack.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            finished.forEach { stack.remove(it); it.pause().stop().destroy() }
            stack.lastOrNull()?.let { if (!it.get().isFinishing) it.restart().resume() }
        }
    }

    /**
     * The user leaves the outside screen with [resultCode] (Activity.RESULT_OK / RESULT_CANCELED),
     * having allowed installs from this app there when [allowInstalls]: the result goes to the
     * activity that asked for it and the app's top activity resumes.
     */
    fun answer(resultCode: Int, allowInstalls: Boolean = false) {
        // The install permission is granted before the result arrives, so code reacting to the
        // result already sees it.
        if (allowInstalls) shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val c = stack.lastOrNull() ?: return
        // The result answers the latest outside intent. If the activity cannot take it, the resume
        // below still happens.
        outside.lastOrNull()?.let { runCatching { shadowOf(c.get()).receiveResult(it, resultCode, null) } }
        // A pause and resume stands in for coming back from the outside screen.
        c.pause().resume(); pump()
    }

    /** Root views of the top activity's window and the windows above it (dialogs, popups), the topmost last. */
    fun roots(): List<View> {
        // WindowManagerGlobal's private mViews lists every attached root view in the order it was
        // added.
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val g = wmg.getMethod("getInstance").invoke(null)
        val f = wmg.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val all = (f.get(g) as List<View>).filter { it.isShown }
        // Windows older than the top activity's decor view belong to activities below it and are
        // dropped. If the decor view is not found, index -1 becomes 0 and every window is kept.
        return all.drop(all.indexOf(top?.window?.decorView).coerceAtLeast(0))
    }

    private fun walk(v: View, out: MutableList<View>) {
        if (!v.isShown) return
        out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), out)
    }

    fun views(): List<View> = roots().flatMap { r -> ArrayList<View>().also { walk(r, it) } }

    /** Visible texts of every window, the top window last. */
    fun texts(): List<String> = views().mapNotNull { v ->
        (v as? TextView)?.let { t -> (if (t is EditText) "[${t.text.ifEmpty { t.hint ?: "" }}]" else t.text)?.toString()?.trim() }
    }.filter { it.isNotEmpty() }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The topmost view showing [text], or described by it (icon buttons): exact match first. */
    fun find(text: String): View? = views().lastOrNull { label(it) == text }
        ?: views().lastOrNull { label(it)?.contains(text, true) == true }

    /**
     * A TextView is matched by its text only; a content description labels other views, such as
     * icon buttons.
     */
    private fun label(v: View) = ((v as? TextView)?.text ?: v.contentDescription)?.toString()?.trim()

    /**
     * Text often sits inside a clickable row, so the nearest clickable or long-clickable ancestor
     * takes the click; with none, the view itself is clicked.
     */
    private fun clickable(v: View): View {
        var c: View? = v
        while (c != null && !(c.isClickable || c.isLongClickable)) c = c.parent as? View
        return c ?: v
    }

    fun click(text: String): Boolean {
        val v = find(text) ?: return false
        // A row of a dialog's list (single or multi choice) or of a dropdown is picked through its list.
        val list = generateSequence(v) { it.parent as? View }.firstOrNull { it.parent is AbsListView }
        // performItemClick goes through the list, so its item listener and choice state update. A
        // plain click on the row would reach neither.
        if (list != null) (list.parent as AbsListView).let { a ->
            val i = a.getPositionForView(list); a.performItemClick(list, i, a.getItemIdAtPosition(i))
        } else clickable(v).performClick()
        pump(); return true
    }

    /**
     * Throws when no window has the id; AppHost checks byId first.
     */
    fun clickId(idName: String) { byId(idName)!!.performClick(); pump() }

    fun longClick(text: String): Boolean {
        val v = find(text) ?: return false
        clickable(v).performLongClick(); pump(); return true
    }

    fun byId(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        // The topmost window is searched first, so a dialog's view wins over the activity's.
        return roots().reversed().firstNotNullOfOrNull { it.findViewById(id) }
    }

    /**
     * Types into the EditText with id [idName], or else the one whose hint, spaces as `_`, is [idName];
     * with null, into the focused field of the topmost window, else its first (dialog fields have no id).
     */
    fun type(idName: String?, text: String): Boolean {
        // With a null idName, the focused EditText of the topmost window is used, else that
        // window's first EditText.
        val e = if (idName == null) roots().last().let { r -> r.findFocus() as? EditText ?: ArrayList<View>().also { walk(r, it) }.firstOrNull { it is EditText } }
            else byId(idName) as? EditText ?: views().filterIsInstance<EditText>().lastOrNull { it.hint?.toString()?.replace(' ', '_') == idName }
        (e as? EditText ?: return false).apply { requestFocus(); setText(text) }
        pump(); return true
    }

    /** A key press, down and up, to the focused window; an arrow key nobody takes moves the focus, as the view root does. */
    fun key(code: Int) {
        // Keys go to the topmost window, so an open dialog gets them before the activity.
        val root = roots().last()
        // Robolectric's activity answers getCurrentFocus() from a field of its own; the app reads it on keys.
        top?.let { shadowOf(it).setCurrentFocus(it.window.decorView.findFocus()) }
        // The app's key handling reads getCurrentFocus(), so the shadow's focus is set before
        // dispatch.
        val taken = root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        val dir = arrows[code]
        // With nothing focused, an arrow restores the window's default focus instead of searching
        // from a view.
        if (!taken && dir != null) root.findFocus().let { if (it == null) root.restoreDefaultFocus() else it.focusSearch(dir)?.requestFocus(dir) }
        // The key-up is sent even when the key-down moved the focus.
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        pump()
    }

    private val arrows = mapOf(KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
        KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)

    /** The focused view's text, or its first text inside it, else its id name. */
    fun focused(): String? {
        // A list (a dialog's choices) keeps the focus and moves its selection.
        val f = roots().lastOrNull()?.findFocus()?.let { (it as? AdapterView<*>)?.selectedView ?: it } ?: return null
        // The first non-empty label inside the focused view. Failing that, its id's entry name, or
        // its class name when it has no id.
        return ArrayList<View>().also { walk(f, it) }.firstNotNullOfOrNull { label(it)?.ifEmpty { null } }
            ?: if (f.id == View.NO_ID) f.javaClass.simpleName else f.resources.getResourceEntryName(f.id)
    }

    /** The screen as drawn: the activity's window with each window above it centred on it. */
    fun shot(file: File) {
        val windows = roots().ifEmpty { return }
        val base = windows.first()
        // Both sides are at least 1 because createBitmap rejects a zero size, as seen before the
        // first layout.
        val b = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        for (w in windows) {
            canvas.save()
            // Each window is centred on the base one. A 400x300 dialog over a 960x540 screen draws
            // at (280, 120).
            canvas.translate((base.width - w.width) / 2f, (base.height - w.height) / 2f)
            w.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG is lossless; the quality argument does not change it.
        file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * A TV starts out of touch mode, also for a view not attached yet (Android TV sets the framework's
 * config_defaultInTouchMode false, a phone true), so the focus a screen asks for in onCreate holds as
 * on the device. AppHost runs with it through @Config(shadows).
 */
@Implements(Resources::class)
class TvResources : ShadowResources() {
    @RealObject private lateinit var real: Resources
    /**
     * The id is looked up once, on the first getBoolean call.
     */
    private val touchMode by lazy { Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android") }
    @Implementation protected fun getBoolean(id: Int): Boolean = id != touchMode && reflector(Real::class.java, real).getBoolean(id)
    @ForType(Resources::class) private interface Real { @Direct fun getBoolean(id: Int): Boolean }
}
