package com.velvolin.iptv.core

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the jobs rest on: host policy, the playlist library, preferences and device identity. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test fun hostNormalizeAndSelect() {
        // Trimmed, host lowercased, scheme defaulted to http, default port 80 and trailing slash
        // dropped.
        assertEquals("http://a.example", ProviderHostPolicy.normalize(" A.example:80/ "))
        // A non-default port and the path stay; only the trailing slash goes.
        assertEquals("https://a.example:8443/p", ProviderHostPolicy.normalize("https://a.example:8443/p/"))
        // Only http and https pass; anything else gives null.
        assertNull(ProviderHostPolicy.normalize("ftp://a.example"))
        // User info in the URL and a query string are both refused.
        assertNull(ProviderHostPolicy.normalize("http://u:p@a.example"))
        assertNull(ProviderHostPolicy.normalize("http://a.example/?x=1"))

        val h = ProviderHostPolicy::Host
        // The primary is vouched for by two providers: only the primary is allowed.
        val conflict = ProviderHostPolicy.select("a.example", null,
            listOf(h("a.example", "p1"), h("a.example", "p2"), h("b.example", "p1")))
        // Two providers claim the primary, so no provider's hosts are added and b.example is
        // dropped.
        assertEquals(listOf("http://a.example"), conflict.hosts)
        // One provider vouches: its other hosts join, the primary stays first.
        val same = ProviderHostPolicy.select("a.example", null,
            listOf(h("b.example", "p1"), h("a.example", "p1"), h("c.example", "p2")))
        assertEquals("p1", same.providerId)
        // c.example belongs to p2 and is dropped; the primary leads even though b.example was
        // listed first.
        assertEquals(listOf("http://a.example", "http://b.example"), same.hosts)
        // No primary: unlabelled hosts are refused next to labelled ones, accepted alone.
        assertTrue(ProviderHostPolicy.select(null, null, listOf(h("b.example", null), h("c.example", "p1"))).hosts.isEmpty())
        assertEquals(listOf("http://b.example"), ProviderHostPolicy.select(null, null, listOf(h("b.example", null))).hosts)
    }

    @Test fun playlistLibrary() {
        // An empty id lets add assign one; a.id is compared against below.
        val a = Playlists.add(ctx, LocalPlaylist(id = "", name = "A", type = "xtream", host = "http://h", username = "u", password = "p"))
        // Same host and user: the entry is replaced, its id kept.
        val again = Playlists.add(ctx, LocalPlaylist(id = "", name = "A2", type = "xtream", host = "http://h", username = "u", password = "q"))
        // The match is on host plus username: the entry is replaced in place, so the list still
        // holds two.
        assertEquals(a.id, again.id)
        val m = Playlists.add(ctx, LocalPlaylist(id = "", name = "M", type = "m3u", url = "http://h/list.m3u"))
        assertEquals(listOf("A2", "M"), Playlists.all(ctx).map { it.name })

        Playlists.update(ctx, again.copy(name = "Renamed"))
        assertEquals("Renamed", Playlists.all(ctx).first { it.id == a.id }.name)

        Playlists.activate(ctx, m)
        assertTrue(Playlists.isActive(ctx, m))
        assertFalse(Playlists.isActive(ctx, again))
        // Activating also writes the active playlist to PlaylistStore.
        assertEquals("http://h/list.m3u", PlaylistStore.get(ctx)?.url)

        Playlists.remove(ctx, m.id)
        assertEquals(listOf(a.id), Playlists.all(ctx).map { it.id })
    }

    @Test fun preferenceFallbacks() {
        // 4 is the value with nothing set by the user or the server.
        assertEquals(4, Prefs.homeStyle(ctx))
        Prefs.setServerTheme(ctx, 7)
        // A server theme of 7 is not taken; the result stays at 4.
        assertEquals(4, Prefs.homeStyle(ctx))
        Prefs.setServerTheme(ctx, 2)
        assertEquals(2, Prefs.homeStyle(ctx))
        Prefs.setHomeStyle(ctx, 0)
        // The user's choice overrides the server's, and 0 is a valid style.
        assertEquals(0, Prefs.homeStyle(ctx))

        Prefs.setServerTuning(ctx, 50, 60_000, null, null, null)
        // A buffer of 50 ms is raised to 300 ms; the live offset of 60 000 ms is kept as given.
        assertEquals(300, Prefs.bufferMs(ctx))
        assertEquals(60_000L, Prefs.liveOffsetMs(ctx))

        Prefs.setServerTuning(ctx, null, null, null, "m3u8", "software")
        Prefs.setStreamFormat(ctx, "ts")
        // The stream format and the decoder differ in who wins. The server's format beats the
        // user's "ts", but for the decoder the user's setting wins once set.
        assertEquals("m3u8", Prefs.effStreamFormat(ctx))
        assertEquals("software", Prefs.effDecoder(ctx))
        Prefs.setUserDecoder(ctx, "hardware")
        assertEquals("hardware", Prefs.effDecoder(ctx))
        Prefs.setServerTuning(ctx, null, null, null, "", null)
        // An empty server format counts as unset, so the user's "ts" applies.
        assertEquals("ts", Prefs.effStreamFormat(ctx))

        // Toggles return the new state: true when the category or item becomes locked.
        assertTrue(Prefs.toggleParentalCat(ctx, "vod", "7"))
        assertEquals(setOf("7"), Prefs.parentalCats(ctx, "vod"))
        assertFalse(Prefs.toggleParentalCat(ctx, "vod", "7"))
        assertTrue(Prefs.toggleItemLock(ctx, "movie:1"))
        assertTrue(Prefs.isItemLocked(ctx, "movie:1"))
        assertFalse(Prefs.toggleItemLock(ctx, "movie:1"))
    }

    @Test fun deviceIdentity() {
        val id = Device.id(ctx)
        // The id has six pairs of uppercase letters or digits, joined by colons.
        assertTrue(id, Regex("([0-9A-Z]{2}:){5}[0-9A-Z]{2}").matches(id))
        val key = Device.activationKey(ctx)
        // The key is six characters with no I, O, 0 or 1.
        assertTrue(key, Regex("[A-HJ-NP-Z2-9]{6}").matches(key))
        // Both values are kept: later calls return the same ones.
        assertEquals(id, Device.id(ctx))
        assertEquals(key, Device.activationKey(ctx))
        Device.adoptKey(ctx, " srv123 ")
        // An adopted key is trimmed and uppercased.
        assertEquals("SRV123", Device.activationKey(ctx))
        Device.adoptKey(ctx, "")
        // A blank key is ignored and the previous one stays.
        assertEquals("SRV123", Device.activationKey(ctx))
        assertNotEquals(key, Device.activationKey(ctx))
    }
}
