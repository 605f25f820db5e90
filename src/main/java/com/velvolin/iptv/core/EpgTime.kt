package com.velvolin.iptv.core

import android.content.Context
import java.util.Date

/**
 * EPG display-time shifting: displayed guide times are moved by the
 * configured offset. All stored guide times are epoch ms.
 */
object EpgTime {
    /** Offset applied to displayed guide times, in milliseconds (may be negative). */
    fun offsetMs(ctx: Context): Long = Prefs.effEpgOffsetMin(ctx) * 60_000L

    /**
     * Shift an epoch-millis guide time for display by the configured offset.
     * Non-positive values are returned unshifted.
     */
    fun shift(ctx: Context, epochMs: Long): Long =
        if (epochMs <= 0L) epochMs else epochMs + offsetMs(ctx)

    /** Convenience: a shifted java.util.Date for a stored epoch-millis value. */
    fun date(ctx: Context, epochMs: Long): Date = Date(shift(ctx, epochMs))
}
