package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog

// Bridge: SplashActivity.hasFullCache.
internal fun SplashActivity.hasFullCache(): Boolean = Catalog.hasFullCache(this)
