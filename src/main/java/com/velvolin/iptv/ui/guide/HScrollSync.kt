package com.velvolin.iptv.ui.guide

/**
 * Syncs the horizontal scroll position of several [ObservableHScroll] views so they scroll
 * together. Re-entrancy-safe: a programmatic scroll on one view fires onScrollChanged on it too,
 * but that's ignored via the guard.
 */
class HScrollSync {
    private val views = mutableListOf<ObservableHScroll>()
    private var syncing = false
    var scrollX: Int = 0
        private set

    fun register(v: ObservableHScroll) {
        // Registering the same view twice keeps one entry, but the listener is replaced and the
        // view is realigned each time.
        if (v !in views) views += v
        // Align this view to the current offset immediately.
        if (v.scrollX != scrollX) v.scrollTo(scrollX, 0)
        v.onScroll = { x -> propagate(v, x) }
    }

    fun unregister(v: ObservableHScroll) {
        views -= v
        v.onScroll = null
    }

    private fun propagate(source: ObservableHScroll, x: Int) {
        // A scrollTo below fires onScrollChanged on the target view, which calls back here; this
        // guard stops that echo from re-propagating.
        if (syncing) return
        syncing = true
        scrollX = x
        views.forEach { other ->
            if (other !== source && other.scrollX != x) other.scrollTo(x, 0)
        }
        syncing = false
    }
}
