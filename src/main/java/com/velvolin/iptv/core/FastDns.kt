package com.velvolin.iptv.core

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * Stream-path DNS: IPv4-first, DNS-over-HTTPS against Cloudflare with Google
 * as fallback.
 */
internal object FastDns : Dns {
    // Each DoH resolver bootstraps its endpoint from fixed IPs; short timeouts
    // so a hung resolver fails fast.
    private val resolver: BoundedStreamDns by lazy {
        // Each resolver gets its own short-timeout client so a stalled endpoint fails within about
        // three seconds.
        fun doh(endpoint: String, a: String, b: String): DnsOverHttps =
            DnsOverHttps.Builder()
                .client(
                    OkHttpClient.Builder()
                        .connectTimeout(2, TimeUnit.SECONDS)
                        .readTimeout(2, TimeUnit.SECONDS)
                        .callTimeout(3, TimeUnit.SECONDS)
                        .build()
                )
                .url(endpoint.toHttpUrl())
                .bootstrapDnsHosts(InetAddress.getByName(a), InetAddress.getByName(b))
                .includeIPv6(false)
                .build()

        val primary = doh("https://1.1.1.1/dns-query", "1.1.1.1", "1.0.0.1")
        val backup = doh("https://dns.google/dns-query", "8.8.8.8", "8.8.4.4")

        // Primary first, backup only when the primary cannot resolve the host.
        BoundedStreamDns(
            Ipv4FirstDns,
            object : Dns {
                override fun lookup(hostname: String): List<InetAddress> =
                    try {
                        // Only UnknownHostException falls through to the backup; other exceptions
                        // such as timeouts propagate from the primary.
                        primary.lookup(hostname)
                    } catch (e: UnknownHostException) {
                        backup.lookup(hostname)
                    }
            },
        )
    }

    /**
     * The resolver is built lazily on the first lookup, not at object load.
     */
    override fun lookup(hostname: String) = resolver.lookup(hostname)

    /** Drop cached answers. */
    fun clear() = resolver.clear()
}
