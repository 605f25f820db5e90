package com.velvolin.iptv.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/** A HorizontalScrollView that reports its horizontal scroll to a listener. */
class ObservableHScroll @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    init {
        // Overscroll glow and the scrollbar are hidden because several of these views move
        // together as one.
        isHorizontalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
    }

    var onScroll: ((scrollX: Int) -> Unit)? = null

    /**
     * Fires for user drags and programmatic scrollTo alike, so any listener must tolerate being
     * called during its own scrolling.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScroll?.invoke(l)
    }
}
