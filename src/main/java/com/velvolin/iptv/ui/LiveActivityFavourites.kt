package com.velvolin.iptv.ui

// The live favourites set.

internal fun LiveActivity.loadFavourites(): Set<String> = liveFavSet()
