package com.velvolin.iptv.ui

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Moves focus one item up or down in a vertical list on DPAD_UP/DPAD_DOWN.
 *  DOWN on the last item is still consumed; UP on the first item is not.
 *  Returns true if it consumed the key. */
fun RecyclerView.handleColumnKey(
    focused: View, keyCode: Int
): Boolean {
    // Other keys are left to the caller's default handling.
    if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP) return false
    // The focused view may sit outside this list or be a detached child; then the key is not
    // handled here.
    val vh = findContainingViewHolder(focused) ?: return false
    val pos = vh.bindingAdapterPosition
    // Items mid-update have no adapter position, so nothing is moved.
    if (pos == RecyclerView.NO_POSITION) return false
    val count = adapter?.itemCount ?: 0
    return when (keyCode) {
        KeyEvent.KEYCODE_DPAD_DOWN -> {
            // DOWN is consumed even on the last item so focus can't leave the list downward.
            if (pos + 1 < count) focusRowAt(pos + 1)
            true
        }
        KeyEvent.KEYCODE_DPAD_UP -> {
            if (pos - 1 >= 0) { focusRowAt(pos - 1); true } else false // nothing above -> fall through
        }
        else -> false
    }
}

/** D-pad navigation for a grid laid out by a GridLayoutManager: LEFT/RIGHT move one
 *  cell within the current row (not past its edges), UP/DOWN move one row, with DOWN
 *  clamped to the last item. Returns true if it consumed the key. */
fun RecyclerView.handleGridKey(
    focused: View, keyCode: Int
): Boolean {
    val lm = layoutManager as? GridLayoutManager ?: return false
    // Guards the modulo below against a span count of zero.
    val span = lm.spanCount.coerceAtLeast(1)
    val vh = findContainingViewHolder(focused) ?: return false
    val pos = vh.bindingAdapterPosition
    if (pos == RecyclerView.NO_POSITION) return false
    val count = adapter?.itemCount ?: 0
    return when (keyCode) {
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
            val np = pos + 1
            // Position a multiple of span starts the next row, so RIGHT stops at the row end; e.g.
            // span 4, pos 3 gives np 4, not consumed.
            if (np % span == 0 || np >= count) false else { focusRowAt(np); true }
        }
        KeyEvent.KEYCODE_DPAD_LEFT -> {
            if (pos % span == 0) false else { focusRowAt(pos - 1); true }
        }
        KeyEvent.KEYCODE_DPAD_DOWN -> {
            // Clamping lets DOWN onto a short last row land on the final item; from the last row
            // itself, or with count 0 (np -1), nothing is consumed.
            val np = (pos + span).coerceAtMost(count - 1)
            if (np / span > pos / span) { focusRowAt(np); true } else false
        }
        KeyEvent.KEYCODE_DPAD_UP -> {
            val np = pos - span
            if (np < 0) false else { focusRowAt(np); true }
        }
        else -> false
    }
}

// Focuses the item at pos; if it isn't laid out yet, scrolls to it and focuses after layout.
private fun RecyclerView.focusRowAt(pos: Int) {
    val holder = findViewHolderForAdapterPosition(pos)
    if (holder != null) {
        holder.itemView.requestFocus()
    } else {
        scrollToPosition(pos)
        // After scrollToPosition the holder only exists after the next layout pass, hence the
        // post.
        post { findViewHolderForAdapterPosition(pos)?.itemView?.requestFocus() }
    }
}

/** Requests focus on the first item once the list has been laid out. */
fun RecyclerView.focusFirstRow() {
    // Posted so it runs after layout; if the list is empty or item 0 has no holder then, nothing
    // is focused.
    post {
        findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
    }
}
