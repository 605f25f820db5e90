package com.velvolin.iptv.ui.epg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvolin.iptv.R
import com.velvolin.iptv.core.Catalog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Programme list. [onClick] lets the host act on a row; null leaves rows
 * without a click listener.
 */
class EpgAdapter(private val onClick: ((Catalog.EpgEntry, Int) -> Unit)? = null) :
    RecyclerView.Adapter<EpgAdapter.VH>() {

    private val items = mutableListOf<Catalog.EpgEntry>()
    /**
     * SimpleDateFormat is not thread-safe; these instances are meant for the main thread only.
     */
    private val dayFmt = SimpleDateFormat("EEE d MMM", Locale.getDefault())
    private val hm = SimpleDateFormat("HH:mm", Locale.getDefault())

    fun submit(list: List<Catalog.EpgEntry>) {
        items.clear(); items.addAll(list); notifyDataSetChanged()
    }

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val time: TextView = v.findViewById(R.id.time)
        val title: TextView = v.findViewById(R.id.title)
        val desc: TextView = v.findViewById(R.id.desc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_epg, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val e = items[position]
        holder.time.text = formatRange(e.startMs, e.endMs)
        // A blank title shows a dash so the row keeps its height.
        holder.title.text = e.title.ifBlank { "—" }
        // Visibility is set on both branches because holders are recycled and may come back with
        // the other state.
        if (e.desc.isBlank()) holder.desc.visibility = View.GONE else {
            holder.desc.visibility = View.VISIBLE
            holder.desc.text = e.desc
        }
        // The listener is set only when onClick is given, so a recycled holder keeps whatever
        // listener it had before; the position is read at click time, not at bind time.
        onClick?.let { cb -> holder.itemView.setOnClickListener { cb(e, holder.bindingAdapterPosition) } }
    }

    override fun getItemCount() = items.size

    /**
     * A start of zero or less gives an empty string; an end of zero or less drops the end time,
     * e.g. "Mon 3 Jun · 20:00".
     */
    private fun formatRange(start: Long, end: Long): String {
        if (start <= 0) return ""
        val s = Date(start)
        val day = dayFmt.format(s)
        val st = hm.format(s)
        val en = if (end > 0) hm.format(Date(end)) else null
        return if (en != null) "$day · $st–$en" else "$day · $st"
    }
}
