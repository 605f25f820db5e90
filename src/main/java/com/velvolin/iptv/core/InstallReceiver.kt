package com.velvolin.iptv.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.widget.Toast
import com.velvolin.iptv.R

/** Result of Updater.install's PackageInstaller session. */
class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // A missing status counts as failure.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val text = when (status) {
            // The installer needs the user's confirmation: open its screen.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                // The receiver's context is not an activity, so a new task is required.
                ctx.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            }
            PackageInstaller.STATUS_SUCCESS -> ctx.getString(R.string.updated_reopen)
            // Signed differently from the installed app, or built for another device.
            PackageInstaller.STATUS_FAILURE_CONFLICT, PackageInstaller.STATUS_FAILURE_INCOMPATIBLE ->
                ctx.getString(R.string.uninstall_old_hint)
            else -> ctx.getString(R.string.update_failed_fmt,
                intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: status.toString())
        }
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show()
    }
}
