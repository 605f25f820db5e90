package com.velvolin.iptv.core

import com.wireguard.android.backend.Tunnel

class WarpTunnel : Tunnel {
    override fun getName() = "trexwarp"
    override fun onStateChange(newState: Tunnel.State) {}
}
