package com.velvolin.iptv.core

import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.velvolin.iptv.BuildConfig
import com.velvolin.iptv.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Checks the panel for a newer APK and guides the customer through it:
 *   check → prompt → download → Android install screen.
 */
object UpdateManager {

    fun check(activity: AppCompatActivity) {
        Toast.makeText(activity, activity.getString(R.string.checking_update), Toast.LENGTH_SHORT).show()
        activity.lifecycleScope.launch {
            val app = withContext(Dispatchers.IO) {
                runCatching {
                    // Any network or parsing failure becomes a null app and is shown as "up to
                    // date".
                    Net.device.config(Device.id(activity), Device.activationKey(activity))
                }.getOrNull()?.body()?.app
            }
            when {
                // Only a version code above this build's own counts as an update.
                app == null || app.code <= BuildConfig.VERSION_CODE || app.url.isBlank() -> Toast.makeText(
                    activity, activity.getString(R.string.up_to_date) + " (v${BuildConfig.VERSION_NAME})", Toast.LENGTH_LONG,
                ).show()
                else -> prompt(activity, app)
            }
        }
    }

    fun prompt(activity: AppCompatActivity, app: AppDto) {
        // With a blank name, the title falls back to "v" plus the version code.
        val title = activity.getString(R.string.update_available) + " — " + (app.name.ifBlank { "v${app.code}" })
        val msg = app.notes.ifBlank { activity.getString(R.string.update_available) }
        // A forced update has no Later button and cannot be dismissed.
        AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
            .setPositiveButton(R.string.update_now) { _, _ -> begin(activity, app.url) }
            .apply { if (app.force) setCancelable(false) else setNegativeButton(R.string.later, null) }
            .show()
    }

    /** Downloads and installs the update, asking for install permission first if needed. */
    fun begin(activity: AppCompatActivity, url: String) {
        if (!Updater.canInstall(activity)) {
            // Only one URL is kept, so a later call replaces an earlier pending one.
            pendingUrl = url
            Toast.makeText(activity, activity.getString(R.string.allow_install_hint), Toast.LENGTH_LONG).show()
            Updater.requestInstallPermission(activity); return   // finishes when the user returns — see resumeIfPending()
        }
        Toast.makeText(activity, activity.getString(R.string.downloading_update), Toast.LENGTH_SHORT).show()
        activity.lifecycleScope.launch {
            // The download runs in the activity's lifecycleScope, so destroying the activity
            // cancels it.
            val file = Updater.download(activity, url)
            // The APK is copied into the install session off the main thread; a failure there is
            // reported as a failed download is.
            val staged = file != null &&
                runCatching { withContext(Dispatchers.IO) { Updater.install(activity, file) } }.isSuccess
            // A null file and a failed install both end in the same failure message.
            if (!staged) Toast.makeText(activity, activity.getString(R.string.update_failed), Toast.LENGTH_LONG).show()
        }
    }

    // --- resume after the Unknown-Sources screen ---
    private var pendingUrl: String? = null

    /** If an update was waiting on install permission and it is now granted, finish the update
     *  the customer already agreed to. */
    fun resumeIfPending(activity: AppCompatActivity) {
        val url = pendingUrl ?: return
        // The URL is cleared before begin() so a second resume cannot start it twice. If
        // permission is still denied, it stays pending.
        if (Updater.canInstall(activity)) { pendingUrl = null; begin(activity, url) }
    }
}
