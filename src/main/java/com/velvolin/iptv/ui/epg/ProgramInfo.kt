package com.velvolin.iptv.ui.epg

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.ui.PlayerActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Programme detail dialog with a watch or catch-up action. */
object ProgramInfo {
    /**
     * These formatters are shared by every call of this object and are not thread-safe, so show is
     * to be called from the main thread.
     */
    private val hm = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val day = SimpleDateFormat("EEE d MMM", Locale.getDefault())

    fun show(ctx: Context, channel: Catalog.Channel?, e: Catalog.EpgEntry) {
        val whenLine = timeLine(e)
        val body = buildString {
            // The body is the channel name, the time line, a blank line, then the description;
            // missing parts are left out.
            channel?.let { append(it.name).append('\n') }
            whenLine?.let { append(it).append('\n') }
            append('\n')
            append(e.desc.ifBlank { ctx.getString(R.string.no_description) })
        }
        val dlg = AlertDialog.Builder(ctx)
            .setTitle(e.title.ifBlank { ctx.getString(R.string.programme) })
            .setMessage(body)
            .setNegativeButton(ctx.getString(R.string.close), null)
        val now = System.currentTimeMillis()
        // Catch-up is offered only when the programme has ended (end from 1 up to now, excluding
        // now) and the channel has an archive; an end of zero never counts as past.
        val pastCatchup = channel != null && e.endMs in 1 until now && channel.hasArchive
        if (pastCatchup) dlg.setPositiveButton(ctx.getString(R.string.catch_up)) {
            _, _ ->
            // A null URL leaves the button a no-op.
            Catalog.catchupUrl(ctx, channel!!, e)?.let {
                PlayerActivity.start(ctx, it, "${channel.name} — ${e.title}")
            }
        } else if (channel != null) dlg.setPositiveButton(ctx.getString(R.string.watch)) { _, _ ->
            Catalog.liveUrl(ctx, channel)?.let {
                PlayerActivity.start(ctx, it, channel.name, true, channel.streamId, channel.epgId)
            }
        }
        dlg.show()
    }

    /**
     * Returns null when the start is unknown so the body skips that line, instead of leaving an
     * empty line.
     */
    private fun timeLine(e: Catalog.EpgEntry): String? {
        if (e.startMs <= 0) return null
        val s = Date(e.startMs)
        val t = "${day.format(s)} · ${hm.format(s)}"
        return if (e.endMs > 0) "$t–${hm.format(Date(e.endMs))}" else t
    }
}
