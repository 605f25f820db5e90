package com.velvolin.iptv.ui

import android.content.Context
import com.velvolin.iptv.core.Catalog

// Account expiry from the catalog; null if the call fails.
suspend fun fetchAccountExpiry(activity: Context): Long? =
    runCatching {
        // Any exception from the catalog call is swallowed and becomes null.
        Catalog.accountExpiry(activity)
    }.getOrNull()
