package com.velvolin.iptv.ui.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog

/**
 * Channel list for the Live screen. Logos are loaded with Coil. Long-press is handled only when
 * [onLongClick] is provided.
 */
class ChannelAdapter(
    private val onLongClick: ((Catalog.Channel, Int) -> Unit)? = null,
    private val onClick: (Catalog.Channel, Int) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.VH>() {

    companion object { private const val PAYLOAD_LIGHT = "light" }

    private val items = mutableListOf<Catalog.Channel>()
    var selected = -1
        private set
    /** Set of favourited stream ids, shown as a small badge on matching rows (see [setFavorites]). */
    private var favIds: Set<String> = emptySet()
    /** When false, channel logos are not fetched (plain placeholder instead). */
    var loadImages: Boolean = true

    init { setHasStableIds(true) }

    // Stable id keyed on the channel's stream id.
    override fun getItemId(position: Int): Long =
        items.getOrNull(position)?.streamId?.hashCode()?.toLong() ?: RecyclerView.NO_ID

    /**
     * -1 means no row is selected, and select and the bind code rely on that.
     */
    fun submit(list: List<Catalog.Channel>) { items.clear(); items.addAll(list); selected = -1; notifyDataSetChanged() }
    fun submit(list: List<Catalog.Channel>, favs: Set<String>) {
        items.clear(); items.addAll(list); favIds = favs; selected = -1; notifyDataSetChanged()
    }
    fun setFavorites(ids: Set<String>) {
        favIds = ids
        // The light payload rebinds only the badge and selection, so logos are not reloaded for
        // every row.
        if (items.isNotEmpty()) notifyItemRangeChanged(0, items.size, PAYLOAD_LIGHT)
    }
    fun select(pos: Int) {
        if (pos == selected) return
        val old = selected
        selected = pos
        // Negative positions are skipped, so select(-1) clears the selection without notifying a
        // nonexistent row.
        if (old >= 0) notifyItemChanged(old, PAYLOAD_LIGHT)
        if (pos >= 0) notifyItemChanged(pos, PAYLOAD_LIGHT)
    }
    fun itemAt(pos: Int): Catalog.Channel? = items.getOrNull(pos)
    fun count(): Int = items.size

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val num: TextView = v.findViewById(R.id.num)
        val logo: ImageView = v.findViewById(R.id.logo)
        val name: TextView = v.findViewById(R.id.name)
        val archive: ImageView = v.findViewById(R.id.archive)
        val favBadge: ImageView = v.findViewById(R.id.fav_badge)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false))

    override fun onBindViewHolder(h: VH, position: Int) {
        val c = items[position]
        // Numbers are one-based list positions, not channel numbers, so they shift when the list
        // is filtered.
        h.num.text = (position + 1).toString()
        h.name.text = c.name
        h.itemView.isSelected = position == selected
        h.archive.visibility = if (c.hasArchive) View.VISIBLE else View.GONE
        h.favBadge.visibility = if (c.streamId in favIds) View.VISIBLE else View.GONE
        if (!c.icon.isNullOrBlank() && loadImages) {
            h.logo.load(c.icon) {
                // A fixed 128px decode size and no crossfade keep scrolling cheap, and failed
                // loads fall back to the same icon as the placeholder.
                placeholder(R.drawable.ic_live); error(R.drawable.ic_live); crossfade(false); size(128)
            }
        } else {
            // No logo to fetch — drop a pending load and reset to a plain placeholder when
            // rebinding a recycled row.
            h.logo.dispose()
            h.logo.setImageResource(R.drawable.ic_live)
        }
        h.itemView.setOnClickListener { onClick(c, h.bindingAdapterPosition) }
        h.itemView.setOnLongClickListener { onLongClick?.invoke(c, h.bindingAdapterPosition); onLongClick != null }
    }
    override fun onBindViewHolder(h: VH, position: Int, payloads: MutableList<Any>) {
        // Any other payload, or none at all, falls through to the full bind.
        if (payloads.contains(PAYLOAD_LIGHT)) {
            val c = items[position]
            h.itemView.isSelected = position == selected
            h.favBadge.visibility = if (c.streamId in favIds) View.VISIBLE else View.GONE
            return
        }
        super.onBindViewHolder(h, position, payloads)
    }
    override fun getItemCount() = items.size
}
