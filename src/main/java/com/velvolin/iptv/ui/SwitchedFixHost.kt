package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog

// Bridge: SplashActivity.switchedFixHost.
internal suspend fun SplashActivity.switchedFixHost(): String? = Catalog.fixHost(this)
