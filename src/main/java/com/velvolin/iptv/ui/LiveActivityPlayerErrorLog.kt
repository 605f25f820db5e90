package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.HostLog

/** On a 503 load error, log the line's current connection usage. */
internal suspend fun LiveActivity.logLineConnections() {
    // Runs as a suspend call so the usage lookup stays off the caller's thread; the result is only
    // logged.
    val u = Catalog.connectionUsage(this)
    HostLog.note("line connections on 503: $u")
}
