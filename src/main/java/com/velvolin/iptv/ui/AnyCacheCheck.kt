package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog

// Whether any catalog section is cached.
internal fun SplashActivity.hasAnyCache(): Boolean = Catalog.hasAnyCache(this)
