package com.velvolin.iptv.ui

import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Prefs

/**
 * Parental control over the PIN, reset code, category locks and item locks kept in [Prefs].
 * A locked item or category opens only after the PIN (or the reset code) is entered; a wrong
 * entry keeps it shut.
 */
object ParentalGate {

    /** Opens an item ("movie:<id>" / "series:<id>"), asking for the PIN when it is locked. */
    fun openItem(activity: AppCompatActivity, key: String, onOpen: () -> Unit) {
        if (Prefs.isItemLocked(activity, key)) askPin(activity, onOpen) else onOpen()
    }

    /** Opens a category of a section ("live", "vod", "series"), asking for the PIN when it is locked. */
    fun openCategory(activity: AppCompatActivity, section: String, categoryId: String, onOpen: () -> Unit) {
        if (categoryId in Prefs.parentalCats(activity, section)) askPin(activity, onOpen) else onOpen()
    }

    /** Long-press on a category: lock or unlock it, after the PIN. */
    fun categoryLockMenu(activity: AppCompatActivity, section: String, name: String, id: String) {
        val locked = id in Prefs.parentalCats(activity, section)
        AlertDialog.Builder(activity).setTitle(name)
            .setItems(arrayOf(activity.getString(if (locked) R.string.unlock_category else R.string.lock_category))) { _, _ ->
                withPin(activity) {
                    val now = Prefs.toggleParentalCat(activity, section, id)
                    toast(activity, if (now) R.string.locked else R.string.unlocked)
                }
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    /** Long-press on a poster: favourite toggle, and item lock after the PIN. */
    fun longPressMenu(
        activity: AppCompatActivity, title: String, isFav: Boolean, locked: Boolean,
        onFavToggle: () -> Unit, onLockItem: () -> Unit,
    ) {
        val items = arrayOf(
            activity.getString(if (isFav) R.string.remove_from_favorites else R.string.add_to_favorites),
            activity.getString(if (locked) R.string.unlock else R.string.lock),
        )
        AlertDialog.Builder(activity).setTitle(title)
            .setItems(items) { _, which -> if (which == 0) onFavToggle() else withPin(activity, onLockItem) }
            .setNegativeButton(R.string.cancel, null).show()
    }

    /** Shows [builder] with a "Forgot PIN" button: the reset code clears the PIN, then [onForgot] runs. */
    fun showWithForgot(activity: AppCompatActivity, builder: AlertDialog.Builder, onForgot: () -> Unit) {
        builder.setNeutralButton(R.string.forgot_pin) { _, _ -> forgot(activity, onForgot) }.show()
    }

    /** Changing a lock needs a PIN; without one the user is told to set it first. */
    private fun withPin(activity: AppCompatActivity, action: () -> Unit) {
        if (Prefs.parentalPin(activity).isNullOrEmpty()) toast(activity, R.string.set_pin_first)
        else askPin(activity, action)
    }

    private fun askPin(activity: AppCompatActivity, onOk: () -> Unit) {
        val pin = Prefs.parentalPin(activity)
        // A lock left behind after the PIN was removed has nothing to check against.
        if (pin.isNullOrEmpty()) { onOk(); return }
        val inp = pinInput(activity, R.string.pin)
        val b = AlertDialog.Builder(activity).setTitle(R.string.enter_your_pin).setView(inp)
            .setPositiveButton(R.string.ok) { _, _ ->
                val entered = inp.text?.toString()?.trim().orEmpty()
                val master = Prefs.parentalResetCode(activity)?.takeIf { it.isNotBlank() }
                // As in Settings, the reset code is accepted in place of the PIN.
                if (entered.isNotEmpty() && (entered == pin || entered == master)) onOk()
                else toast(activity, R.string.wrong_pin)
            }
            .setNegativeButton(R.string.cancel, null)
        showWithForgot(activity, b, onOk)
    }

    private fun forgot(activity: AppCompatActivity, onForgot: () -> Unit) {
        val code = Prefs.parentalResetCode(activity)?.takeIf { it.isNotBlank() }
        if (code == null) {
            AlertDialog.Builder(activity).setTitle(R.string.reset_pin_title)
                .setMessage(R.string.reset_code_unavailable)
                .setPositiveButton(R.string.ok, null).show()
            return
        }
        val inp = pinInput(activity, R.string.reset_code_hint)
        AlertDialog.Builder(activity).setTitle(R.string.reset_pin_title)
            .setMessage(R.string.reset_pin_msg).setView(inp)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (inp.text?.toString()?.trim() == code) {
                    Prefs.setParentalPin(activity, null)
                    toast(activity, R.string.pin_reset_done)
                    onForgot()
                } else toast(activity, R.string.reset_code_wrong)
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun pinInput(activity: AppCompatActivity, hint: Int) = EditText(activity).apply {
        // Text rather than digits, because the reset code is accepted here too.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        this.hint = activity.getString(hint)
    }

    private fun toast(activity: AppCompatActivity, msg: Int) =
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
}
