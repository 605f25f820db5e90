package com.velvolin.iptv.ui

import com.velvolin.iptv.core.BrandManager

// Bridge: SplashActivity.refreshBrand.
internal suspend fun SplashActivity.refreshBrand() {
    // Brand refresh failures are swallowed so the splash flow continues.
    runCatching { BrandManager.refresh(this) }
}
