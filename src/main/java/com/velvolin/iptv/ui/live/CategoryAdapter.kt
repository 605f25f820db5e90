package com.velvolin.iptv.ui.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog

/**
 * Category rail. Renders [itemLayout]: either one with `cat_name` + `cat_count`, or a bare
 * TextView as the whole item. Counts are set via [setCounts]; pass [onLongClick] to add long-press.
 */
class CategoryAdapter(
    private val itemLayout: Int = R.layout.item_category,
    private val onLongClick: ((Catalog.Category, Int) -> Unit)? = null,
    private val onClick: (Catalog.Category, Int) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.VH>() {

    private val items = mutableListOf<Catalog.Category>()
    var selected = 0
        private set
    private var counts: Map<String, Int> = emptyMap()

    /**
     * Replacing the list resets the selection to the first row, even when the new list is empty.
     */
    fun submit(list: List<Catalog.Category>) { items.clear(); items.addAll(list); selected = 0; notifyDataSetChanged() }
    fun setCounts(map: Map<String, Int>) { counts = map; notifyDataSetChanged() }

    fun select(pos: Int) {
        val old = selected
        if (pos == old) return
        // Both the old and the new row are rebound so only one shows the selected state.
        selected = pos; notifyItemChanged(old); notifyItemChanged(pos)
    }
    fun selectedItemId(): String? = items.getOrNull(selected)?.id
    /**
     * Returns -1 and leaves the selection unchanged when no category has this id.
     */
    fun selectId(id: String): Int {
        val p = items.indexOfFirst { it.id == id }
        if (p >= 0) select(p)
        return p
    }

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Falls back to treating the whole item as the name TextView when the layout has no
         * cat_name view.
         */
        val name: TextView = v.findViewById(R.id.cat_name) ?: (v as TextView)
        val count: TextView? = v.findViewById(R.id.cat_count)   // null for the single-TextView layout
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(itemLayout, parent, false))

    override fun onBindViewHolder(h: VH, position: Int) {
        val cat = items[position]
        // A missing or zero count shows nothing, not "0".
        val n = counts[cat.id] ?: 0
        if (h.count != null) {                       // two-view layout: name + count badge
            h.name.text = cat.name
            h.count.text = if (n > 0) n.toString() else ""
        } else {                                     // single-view layout: name + "  (n)" inline
            h.name.text = if (n > 0) "${cat.name}  ($n)" else cat.name
        }
        h.itemView.isSelected = position == selected
        // The position is read at click time because the bound position goes stale after inserts
        // or moves.
        h.itemView.setOnClickListener { onClick(cat, h.bindingAdapterPosition) }
        // The long press is reported as consumed only when a handler exists, so otherwise the
        // default handling continues.
        h.itemView.setOnLongClickListener { onLongClick?.invoke(cat, h.bindingAdapterPosition); onLongClick != null }
    }
    override fun getItemCount() = items.size
}
