package com.velvolin.iptv.core

import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/** The system resolver, with IPv4 addresses ahead of IPv6 ones (order otherwise kept). */
internal object Ipv4FirstDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val all = Dns.SYSTEM.lookup(hostname)
        if (all.isEmpty()) throw UnknownHostException(hostname)
        return all.sortedBy { if (it is Inet4Address) 0 else 1 }
    }
}
