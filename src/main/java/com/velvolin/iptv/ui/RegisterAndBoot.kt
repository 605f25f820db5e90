package com.velvolin.iptv.ui

// Bridge: SplashActivity.registerAndBoot.
internal suspend fun SplashActivity.registerAndBoot() {
    // Registration must finish before boot; if register throws, boot never runs.
    register()
    boot()
}
