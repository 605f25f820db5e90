package com.velvolin.iptv.ui

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

// Sem cache salvo fecha a activity; retoma com false se ainda ativa.
internal fun SplashActivity.negativeClickListener(saved: Boolean, continuation: CancellableContinuation<Boolean>): DialogInterface.OnClickListener =
    DialogInterface.OnClickListener { _, _ ->
        if (!saved) finish()
        // finish runs before resuming, so without a saved cache the activity closes even when the
        // continuation was cancelled.
        if (continuation.isActive) continuation.resume(false)
    }
