package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog

// Bridge: SplashActivity.prepareFixHost.
internal suspend fun SplashActivity.prepareFixHost(): String? = Catalog.fixHost(this)
