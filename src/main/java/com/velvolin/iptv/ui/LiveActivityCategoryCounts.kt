package com.velvolin.iptv.ui

import com.velvolin.iptv.core.Catalog

/** Loads the live channel counts into the category adapter. */
internal suspend fun LiveActivity.loadCategoryCounts() {
    // Counts are fetched for this activity's context and replace the adapter's counts wholesale.
    categoryAdapter.setCounts(Catalog.liveCounts(this))
}
