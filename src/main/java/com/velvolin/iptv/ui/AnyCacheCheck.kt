package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog

// Bridge: SplashActivity.hasAnyCache.
internal fun SplashActivity.hasAnyCache(): Boolean = Catalog.hasAnyCache(this)
