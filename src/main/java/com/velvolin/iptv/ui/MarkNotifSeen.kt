package com.velvolin.iptv.ui

import android.content.Context
import com.velvolin.iptv.core.Device
import com.velvolin.iptv.core.Net
import com.velvolin.iptv.core.NotifDto
import com.velvolin.iptv.core.NotifSeenReq

/** Reports the notification as seen; failures are ignored. */
suspend fun markNotifSeen(activity: Context, dto: NotifDto) {
    // The result is discarded, so a failed or unsuccessful report is never retried and never
    // reaches the caller.
    runCatching { Net.device.notifSeen(NotifSeenReq(dto.id, Device.id(activity))) }
}
