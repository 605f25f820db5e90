package com.velvolin.iptv.core

/** In-memory channel queue for next/previous navigation. */
object LiveSession {
    var channels: List<Catalog.Channel> = emptyList()
        private set
    var index: Int = 0
        private set

    /**
     * Out-of-range starts are clamped; an empty list leaves index at 0.
     */
    fun set(list: List<Catalog.Channel>, startIndex: Int) {
        channels = list
        index = startIndex.coerceIn(0, (list.size - 1).coerceAtLeast(0))
    }

    /**
     * True only when there is a different channel to move to.
     */
    fun has(): Boolean = channels.size > 1

    /** Move by delta (wrapping around) and return the channel now selected, or null if empty. */
    fun move(delta: Int): Catalog.Channel? {
        if (channels.isEmpty()) return null
        // Kotlin's % can be negative, so size is added before the second %. Example: index 0,
        // delta -1, size 5 gives 4.
        index = ((index + delta) % channels.size + channels.size) % channels.size
        return channels[index]
    }

    /** Jump directly to an index in the current queue without rebuilding it. */
    fun jumpTo(position: Int): Catalog.Channel? {
        if (channels.isEmpty()) return null
        // Clamped rather than rejected, so a stale position lands on the first or last channel.
        index = position.coerceIn(0, channels.size - 1)
        return channels[index]
    }
}
