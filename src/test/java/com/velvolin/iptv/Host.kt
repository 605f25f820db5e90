package com.velvolin.iptv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Plays the Android host's part for the app under Robolectric: starts every activity the app asks
 * for, finishes the ones it finishes, runs the main looper, and shows what is on screen.
 */
class Host {
    val stack = ArrayList<ActivityController<out Activity>>()
    val top: Activity? get() = stack.lastOrNull()?.get()
    private val app = RuntimeEnvironment.getApplication()

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val flags = intent.flags
        val existing = stack.indexOfLast { it.get().javaClass == cls }
        if (existing >= 0 && flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack[existing].newIntent(intent).resume()
            return stack[existing].get()
        }
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).pause().stop().destroy()
        }
        stack.lastOrNull()?.pause()?.stop()
        val c = Robolectric.buildActivity(cls, intent).setup()
        stack += c
        return c.get()
    }

    fun start(cls: Class<out Activity>) = start(Intent(app, cls))

    /** Runs the app for [ms] of clock time, following every start and finish it makes. */
    fun pump(ms: Long = 300) {
        val until = SystemClock.uptimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            follow()
        } while (SystemClock.uptimeMillis() < until)
    }

    private fun follow() {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            val name = next.component?.className
            if (name != null && name.startsWith(app.packageName)) start(next)
            else { outside = next; println("[host] outside intent: $next") }
        }
        val finished = stack.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            finished.forEach { stack.remove(it); it.pause().stop().destroy() }
            stack.lastOrNull()?.let { if (!it.get().isFinishing) it.restart().resume() }
        }
    }

    /** The last screen outside the app it asked for (a system dialog or settings page). */
    private var outside: Intent? = null

    /**
     * The user leaves the outside screen with [resultCode] (Activity.RESULT_OK / RESULT_CANCELED),
     * having allowed installs from this app there when [allowInstalls]: the result goes to the
     * activity that asked for it and the app's top activity resumes.
     */
    fun answer(resultCode: Int, allowInstalls: Boolean = false) {
        if (allowInstalls) shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val c = stack.lastOrNull() ?: return
        outside?.let { runCatching { shadowOf(c.get()).receiveResult(it, resultCode, null) } }
        outside = null
        c.pause().resume(); pump()
    }

    /** Root views of the top activity's window and the windows above it (dialogs, popups), the topmost last. */
    fun roots(): List<View> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val g = wmg.getMethod("getInstance").invoke(null)
        val f = wmg.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val all = (f.get(g) as List<View>).filter { it.isShown }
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

    private fun label(v: View) = ((v as? TextView)?.text ?: v.contentDescription)?.toString()?.trim()

    private fun clickable(v: View): View {
        var c: View? = v
        while (c != null && !(c.isClickable || c.isLongClickable)) c = c.parent as? View
        return c ?: v
    }

    fun click(text: String): Boolean {
        val v = find(text) ?: return false
        // A row of a dialog's list (single or multi choice) is picked through its list.
        val list = generateSequence(v) { it.parent as? View }.firstOrNull { it.parent is AdapterView<*> }
        if (list != null) (list.parent as AdapterView<*>).let { a ->
            val i = a.getPositionForView(list); a.performItemClick(list, i, a.getItemIdAtPosition(i))
        } else clickable(v).performClick()
        pump(); return true
    }

    fun longClick(text: String): Boolean {
        val v = find(text) ?: return false
        clickable(v).performLongClick(); pump(); return true
    }

    fun byId(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return roots().reversed().firstNotNullOfOrNull { it.findViewById(id) }
    }

    /** Types into the EditText with id [idName], or else the one whose hint, spaces as `_`, is [idName]. */
    fun type(idName: String, text: String): Boolean {
        val e = byId(idName) as? EditText
            ?: views().filterIsInstance<EditText>().lastOrNull { it.hint?.toString()?.replace(' ', '_') == idName }
            ?: return false
        e.requestFocus(); e.setText(text)
        pump(); return true
    }

    /**
     * A key press, down and up, to the focused window. An arrow key nobody handles moves the focus,
     * as the window's view root does on a device (the first press leaves touch mode and takes the focus).
     */
    fun key(code: Int) {
        val root = roots().last()
        val handled = root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        val dir = when (code) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP; KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT; KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> 0
        }
        val f = root.findFocus()
        if (!handled && dir != 0) {
            if (f == null || root.isInTouchMode) (f ?: root).requestFocusFromTouch() else f.focusSearch(dir)?.requestFocus(dir)
        }
        pump()
    }

    /** The focused view's text, or its first text inside it. */
    fun focused(): String? = roots().lastOrNull()?.findFocus()?.let { f ->
        ArrayList<View>().also { walk(f, it) }.firstNotNullOfOrNull { label(it)?.takeIf { t -> t.isNotEmpty() } }
    }

    /** The screen as drawn: the activity's window with each window above it centred on it. */
    fun shot(file: File) {
        val windows = roots().ifEmpty { return }
        val base = windows.first()
        val b = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        for (w in windows) {
            canvas.save()
            canvas.translate((base.width - w.width) / 2f, (base.height - w.height) / 2f)
            w.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
