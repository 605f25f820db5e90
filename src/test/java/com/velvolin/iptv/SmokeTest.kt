package com.velvolin.iptv

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test fun committedIdResolves() {
        val ctx: Context = RuntimeEnvironment.getApplication()
        assertEquals("TREX IPTV", ctx.getString(R.string.app_name))
    }
}
