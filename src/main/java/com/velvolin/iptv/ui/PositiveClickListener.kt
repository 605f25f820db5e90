package com.velvolin.iptv.ui

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

// Retoma com true só se a continuação ainda estiver ativa.
internal fun positiveClickListener(continuation: CancellableContinuation<Boolean>): DialogInterface.OnClickListener {
    // The isActive check stops a second click, or a click after cancellation, from resuming the
    // continuation twice.
    return DialogInterface.OnClickListener { _, _ ->
        if (continuation.isActive) continuation.resume(true)
    }
}
