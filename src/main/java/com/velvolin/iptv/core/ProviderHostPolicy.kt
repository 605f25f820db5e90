package com.velvolin.iptv.core

import java.io.IOException
import java.net.URI
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

/** Host allow-list: accept a proposed host only when it is backed by a host bound to the same provider identity. */
object ProviderHostPolicy {
    data class Selection(val providerId: String?, val hosts: List<String>)
    data class Host(val url: String, val providerId: String?)

    /**
     * Returns null for blank input, non-http(s) schemes, missing host, user info, query or
     * fragment; any parse failure also yields null.
     */
    fun normalize(raw: String?): String? = runCatching {
        val trimmed = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val withScheme = if ("://" in trimmed) trimmed else "http://$trimmed"
        val uri = URI(withScheme)
        val scheme = uri.scheme.lowercase(Locale.ROOT)
        val host = uri.host
        if (scheme !in setOf("http", "https") || host.isNullOrBlank() || uri.userInfo != null || uri.query != null || uri.fragment != null) return null
        val portIsDefault = (scheme == "http" && uri.port == 80) || (scheme == "https" && uri.port == 443)
        val port = if (portIsDefault) -1 else uri.port
        val path = uri.path.orEmpty().trimEnd('/')
        URI(scheme, null, host.lowercase(Locale.ROOT), port, path, null, null).toASCIIString()
    }.getOrNull()

    fun select(primary: String?, providerId: String?, supplied: List<Host>): Selection {
        val normalizedPrimary = normalize(primary)
        // Unparseable hosts are dropped and blank provider ids become null, so comparisons below
        // see one form.
        val reports = supplied.mapNotNull { host -> normalize(host.url)?.let { Host(it, host.providerId?.trim()?.takeIf(String::isNotEmpty)) } }
        val signedProvider = providerId?.trim()?.takeIf(String::isNotEmpty)
        val primaryReports = reports.filter { it.url == normalizedPrimary }
        val primaryProviders = primaryReports.map { it.providerId }.distinct()
        // The primary host must be vouched for by a single provider, and by the signed one when it is known.
        if (primaryProviders.size > 1 || (signedProvider != null && primaryReports.any { it.providerId != signedProvider })) {
            // On conflicting reports only the primary host is allowed; no other supplied host is
            // trusted.
            return Selection(signedProvider, listOfNotNull(normalizedPrimary))
        }

        val provider = signedProvider ?: primaryProviders.singleOrNull()
        val sameProviderHosts = when {
            provider != null -> reports.filter { it.providerId == provider }
            // A known primary that no report vouches for gains no extra hosts.
            normalizedPrimary != null && primaryReports.isEmpty() -> emptyList()
            // Without a primary, unlabelled hosts are not accepted alongside labelled ones.
            normalizedPrimary == null && reports.any { it.providerId != null } -> emptyList()
            else -> reports.filter { it.providerId == null }
        }.map { it.url }
        // Primary stays first; duplicates across primary and reports are removed.
        val allowed = (listOfNotNull(normalizedPrimary) + sameProviderHosts).distinct()
        return Selection(provider, allowed)
    }

    /** Opaque key for one (provider id or host, username) account identity. */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun accountKey(providerId: String?, primary: String?, username: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest((if (!providerId.isNullOrBlank()) "id:$providerId" else "host:${normalize(primary).orEmpty()}").let { "$it\u0000$username" }.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
