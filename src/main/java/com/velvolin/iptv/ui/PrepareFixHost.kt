package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog

// Looks for a working provider host before the library is prepared.
internal suspend fun SplashActivity.prepareFixHost(): String? = Catalog.fixHost(this)
