package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog

// Switches to another working provider host.
internal suspend fun SplashActivity.switchedFixHost(): String? = Catalog.fixHost(this)
