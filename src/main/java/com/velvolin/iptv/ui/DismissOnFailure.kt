package com.velvolin.iptv.ui

import androidx.appcompat.app.AlertDialog

// A failure handler that dismisses the dialog on the UI thread.
internal fun SplashActivity.dismissOnFailure(dialog: AlertDialog): (Throwable) -> Unit =
    { runOnUiThread { dialog.dismiss() } }
