package com.velvolin.iptv.core

/**
 * Session-only, in-process holder for the episode list of the last opened
 * series. Not persisted.
 */
object EpisodeSession {
    data class Ep(val id: String, val title: String, val url: String)

    /**
     * Setters are private; only set and clear replace the session, keeping the three fields
     * consistent.
     */
    var episodes: List<Ep> = emptyList(); private set
    var seriesId: String? = null; private set
    var image: String? = null; private set

    fun set(list: List<Ep>, seriesId: String?, image: String?) {
        this.episodes = list
        this.seriesId = seriesId
        this.image = image
    }

    fun clear() {
        episodes = emptyList(); seriesId = null; image = null
    }

    /**
     * Linear scan by id; false when the list is empty.
     */
    fun contains(epId: String): Boolean = episodes.any { it.id == epId }
}
