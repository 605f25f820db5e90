package com.velvolin.iptv.core

import android.util.Log
import java.io.IOException
import java.net.InetAddress
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Response

/** Diagnostic: per-call stream timing (DNS, connect, first byte) logged under TREXDIAG. */
class StreamTimingListener : EventListener() {
    private var start = 0L
    private var dnsMs = -1L
    private var connectMs = -1L
    private var mark = 0L

    private fun since(t: Long) = (System.nanoTime() - t) / 1_000_000

    override fun callStart(call: Call) {
        start = System.nanoTime()
    }

    override fun dnsStart(call: Call, domainName: String) {
        mark = System.nanoTime()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        dnsMs = since(mark)
    }

    override fun connectStart(call: Call, inetSocketAddress: java.net.InetSocketAddress, proxy: java.net.Proxy) {
        mark = System.nanoTime()
    }

    override fun connectEnd(call: Call, inetSocketAddress: java.net.InetSocketAddress, proxy: java.net.Proxy, protocol: okhttp3.Protocol?) {
        connectMs = since(mark)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        Log.d("TREXDIAG", "stream ${call.request().url.host} http=${response.code} dns=${dnsMs}ms connect=${connectMs}ms firstByte=${since(start)}ms")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        Log.d("TREXDIAG", "stream ${call.request().url.host} failed after ${since(start)}ms: ${ioe.message}")
    }
}
