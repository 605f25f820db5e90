package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog

// Whether every catalog section is cached.
internal fun SplashActivity.hasFullCache(): Boolean = Catalog.hasFullCache(this)
