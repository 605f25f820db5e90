package com.velvolin.iptv.ui

// Registers the device, then runs the boot flow.
internal suspend fun SplashActivity.registerAndBoot() {
    // Registration must finish before boot; if register throws, boot never runs.
    register()
    boot()
}
