package com.velvolin.iptv.ui

import com.velvolin.iptv.core.BrandManager

// Refreshes the cached brand from the panel.
internal suspend fun SplashActivity.refreshBrand() {
    // Brand refresh failures are swallowed so the splash flow continues.
    runCatching { BrandManager.refresh(this) }
}
