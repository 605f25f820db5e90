package com.velvolin.iptv.core

import java.net.InetAddress
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * DNS: DoH(Cloudflare) primär → IPv4-Fallback, wenn DoH fehlschlägt oder leer ist.
 */
internal object ResilientDns : Dns {

    /**
     * Built lazily so that no client is created until the first lookup. The bootstrap addresses
     * let the resolver reach its own host without a system DNS lookup.
     */
    private val doh: DnsOverHttps by lazy {
        val dohClient = OkHttpClient.Builder().build()
        DnsOverHttps.Builder()
            .client(dohClient)
            .url("https://1.1.1.1/dns-query".toHttpUrl())
            .bootstrapDnsHosts(InetAddress.getByName("1.1.1.1"), InetAddress.getByName("1.0.0.1"))
            .includeIPv6(false)
            .build()
    }

    /**
     * Any exception from DoH, or an empty result, falls through to Ipv4FirstDns, so a DoH failure
     * is never surfaced on its own.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        // 1) DoH
        runCatching { doh.lookup(hostname) }
            .getOrNull()?.takeIf { it.isNotEmpty() }?.let { return it }

        // 2) IPv4-first Fallback
        return Ipv4FirstDns.lookup(hostname)
    }
}
