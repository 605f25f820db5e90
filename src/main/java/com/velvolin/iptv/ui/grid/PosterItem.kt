package com.velvolin.iptv.ui.grid

/** Data shown by a poster tile. */
data class PosterItem(
    val id: String,
    val title: String,
    val image: String?,
    val progress: Int = -1,
    val fav: Boolean = false,
)
