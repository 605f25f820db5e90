package com.velvolin.iptv.ui

import androidx.appcompat.app.AlertDialog

// Bridge: SplashActivity.dismissOnFailure.
internal fun SplashActivity.dismissOnFailure(dialog: AlertDialog): (Throwable) -> Unit =
    { runOnUiThread { dialog.dismiss() } }
