package com.velvolin.iptv.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.velvolin.iptv.R
import com.velvolin.iptv.core.BrandMedia
import com.velvolin.iptv.core.Catalog

object PlaylistReload {
    suspend fun run(activity: AppCompatActivity): Boolean {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.s_reload)
            .setMessage(R.string.preparing_library)
            .setCancelable(false)
            .create()
        if (BrandMedia.enabled(activity)) {
            dialog.setView(FrameLayout(activity).apply {
                val size = (96 * resources.displayMetrics.density).toInt()
                addView(
                    BrandLoadingView(activity),
                    FrameLayout.LayoutParams(if (BrandMedia.isTrex(activity)) (280 * resources.displayMetrics.density).toInt() else size, size, Gravity.CENTER)
                )
            })
        }
        dialog.show()
        // The background is cleared after show(), once the dialog window exists, so only the
        // loading view is visible.
        if (BrandMedia.enabled(activity)) dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        try {
            // Progress callbacks may arrive off the main thread, so dialog updates are posted to
            // the UI thread and skipped once the dialog is gone.
            var ok = Catalog.syncAll(activity) { title, page, count ->
                activity.runOnUiThread {
                    if (dialog.isShowing) {
                        dialog.setMessage(activity.getString(R.string.syncing_fmt, title, page, count))
                    }
                }
            }
            // If the sync fails on an Xtream account, look for a working host and repeat the download.
            if (!ok && Catalog.isXtreamType(activity)) {
                activity.runOnUiThread {
                    if (dialog.isShowing) dialog.setMessage(activity.getString(R.string.finding_server))
                }
                // The second sync runs only when fixHost returns a non-null result; otherwise ok
                // stays false.
                ok = Catalog.fixHost(activity) != null &&
                    Catalog.syncAll(activity) { title, page, count ->
                        activity.runOnUiThread {
                            if (dialog.isShowing) {
                                dialog.setMessage(activity.getString(R.string.syncing_fmt, title, page, count))
                            }
                        }
                    }
            }
            Toast.makeText(activity, if (ok) R.string.playlist_updated else R.string.catalog_refresh_failed, Toast.LENGTH_LONG).show()
            // Skipped inside PlaylistsActivity, which is already the recovery screen, to avoid
            // relaunching it on itself.
            if (!ok && PlaylistRecovery.enabled(activity) && activity !is PlaylistsActivity) {
                activity.startActivity(PlaylistRecovery.intent(activity))
            }
            return ok
        } finally {
            dialog.dismiss()
        }
    }
}
