package com.velvolin.iptv.ui.grid

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import coil.size.Scale
import com.velvolin.iptv.R
import android.view.View

/** Poster tiles. [railWidthDp], when set, fixes each tile's width in dp;
 *  null keeps the layout's default width. */
class PosterAdapter(
    private val railWidthDp: Int? = null,
    private val onLongClick: ((PosterItem, Int) -> Unit)? = null,
    private val onClick: (PosterItem, Int) -> Unit,
) : ListAdapter<PosterItem, PosterAdapter.VH>(DIFF) {

    // Items as submitted; the favourite badge is derived from [favIds]
    // on every push, so changing the favourite set needs no resubmit.
    private var raw: List<PosterItem> = emptyList()
    private var favIds: Set<String> = emptySet()

    /** Submit items, keeping the current favourite set. */
    fun submit(list: List<PosterItem>) { raw = list; push() }

    /** Submit catalogue items with their live favourite set; badges follow. */
    fun submit(list: List<PosterItem>, favs: Set<String>) { raw = list; favIds = favs; push() }

    /** Replace the favourite set and refresh badges. */
    fun setFavorites(ids: Set<String>) { favIds = ids; push() }

    /**
     * Copies only the items whose badge flag differs from the favourite set, so unchanged items
     * keep their identity and DiffUtil sees just the badge changes.
     */
    private fun push() {
        submitList(raw.map {
            val fav = it.id in favIds
            if (it.fav != fav) it.copy(fav = fav) else it
        })
    }

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val poster: ImageView = v.findViewById(R.id.poster)
        val title: TextView = v.findViewById(R.id.title)
        val progress: ProgressBar = v.findViewById(R.id.progress)
        val favBadge: ImageView = v.findViewById(R.id.fav_badge)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_poster, parent, false)
        // The width in dp is turned into pixels, e.g. 120 dp at density 2.0 gives 240 px.
        railWidthDp?.let { w ->
            v.layoutParams = v.layoutParams.also { it.width = (w * parent.resources.displayMetrics.density).toInt() }
        }
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.favBadge.visibility = if (item.fav) View.VISIBLE else View.GONE
        // Progress from 0 to 100 shows the bar; the default of -1 or anything out of range hides
        // it.
        if (item.progress in 0..100) {
            holder.progress.visibility = View.VISIBLE
            holder.progress.progress = item.progress
        } else holder.progress.visibility = View.GONE

        val url = item.image
        // A null or blank image URL shows the fallback drawable directly, without starting a load;
        // a load still pending from the row's earlier item is dropped.
        if (url.isNullOrBlank()) {
            holder.poster.dispose()
            holder.poster.setImageResource(R.drawable.ic_movies)
        } else {
            holder.poster.load(url) {
                placeholder(R.drawable.ic_movies); error(R.drawable.ic_movies)
                scale(Scale.FILL)
            }
        }
        holder.itemView.setOnClickListener { onClick(item, holder.bindingAdapterPosition) }
        // The long click is reported as consumed only when a handler exists, so otherwise the
        // event passes on.
        holder.itemView.setOnLongClickListener { onLongClick?.invoke(item, holder.bindingAdapterPosition); onLongClick != null }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<PosterItem>() {
            // Identity is the id alone; any field change, including fav, counts as changed content
            // and rebinds the tile.
            override fun areItemsTheSame(a: PosterItem, b: PosterItem) = a.id == b.id
            override fun areContentsTheSame(a: PosterItem, b: PosterItem) = a == b
        }
    }
}
