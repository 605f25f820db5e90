package com.velvolin.iptv.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvolin.iptv.core.Catalog
import com.velvolin.iptv.core.CategoryNames
import com.velvolin.iptv.core.Prefs
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dialog for browsing, searching and picking a movie or series category.
 */
object CategoryPicker {

    fun show(
        activity: AppCompatActivity,
        series: Boolean,
        selected: String? = null,
        onPick: (Catalog.Category) -> Unit,
    ) {
        // This one key scopes the recents entry, the parental-locked set and the hidden set, so
        // movies and series keep separate state.
        val prefsKey = if (series) "series" else "vod"
        val brand = Color.rgb(229, 9, 20)
        // Mode 0 is Context.MODE_PRIVATE.
        val navigation = activity.getSharedPreferences("trex_category_navigation", 0)
        // The stored value is newline-joined ids, newest first. An empty or missing value splits
        // to [""], which the blank filter removes, leaving no recents.
        val recents = navigation.getString("recent_$prefsKey", "").orEmpty()
            .split('\n')
            .filter { it.isNotBlank() }
        val locked = Prefs.parentalCats(activity, prefsKey)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(activity, 24), dp(activity, 20), dp(activity, 24), dp(activity, 20))
            background = shape(activity, Color.rgb(13, 13, 17), Color.rgb(48, 48, 55))
        }
        val header = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
        val titleBox = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        titleBox.addView(textView(activity, "TREX  /  ${if (series) "SERIES" else "MOVIES"}", 11, brand).apply {
            letterSpacing = 0.18f
            setTypeface(null, Typeface.BOLD)
        })
        titleBox.addView(textView(activity, "Browse categories", 26).apply {
            setTypeface(null, Typeface.BOLD)
            setPadding(0, dp(activity, 4), 0, 0)
        })
        header.addView(titleBox, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val active = textView(activity, "×", 26).apply {
            gravity = Gravity.CENTER
            background = stateDrawable(activity, brand)
            isFocusable = true
            contentDescription = "Close categories"; setOnClickListener { dialog.dismiss() }
        }
        header.addView(active, LinearLayout.LayoutParams(dp(activity, 44), dp(activity, 44)))
        root.addView(header)

        val searchWrap = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            background = shape(activity, Color.rgb(25, 25, 31), Color.rgb(57, 57, 65))
            setPadding(dp(activity, 14), 0, dp(activity, 4), 0)
        }
        val search = EditText(activity).apply {
            hint = "Search country, language or genre"; isSingleLine = true; textSize = 15f
            setTextColor(Color.WHITE); setHintTextColor(Color.rgb(150, 150, 159)); background = null
            inputType = InputType.TYPE_CLASS_TEXT; imeOptions = EditorInfo.IME_ACTION_DONE
        }
        searchWrap.addView(search, LinearLayout.LayoutParams(0, dp(activity, 48), 1f))
        val clear = textView(activity, "×", 24, Color.rgb(189, 189, 197)).apply {
            gravity = Gravity.CENTER; isFocusable = true; background = stateDrawable(activity, brand)
            contentDescription = "Clear category search"; setOnClickListener { search.text.clear() }
        }
        searchWrap.addView(clear, LinearLayout.LayoutParams(dp(activity, 42), dp(activity, 42)))
        root.addView(searchWrap, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(activity, 50)).apply {
            topMargin = dp(activity, 18); bottomMargin = dp(activity, 14)
        })

        val tabs = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
        val allTab = textView(activity, "All categories", 13).apply {
            gravity = Gravity.CENTER; isFocusable = true; setPadding(dp(activity, 16), 0, dp(activity, 16), 0)
        }
        val recentTab = textView(activity, "Recently used", 13).apply {
            gravity = Gravity.CENTER; isFocusable = true; setPadding(dp(activity, 16), 0, dp(activity, 16), 0)
        }
        tabs.addView(allTab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(activity, 40)))
        tabs.addView(recentTab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(activity, 40)).apply {
            marginStart = dp(activity, 8)
        })
        val count = textView(activity, "Loading…", 12, Color.rgb(157, 157, 167)).apply {
            gravity = Gravity.END; setPadding(dp(activity, 8), 0, 0, 0)
        }
        tabs.addView(count, LinearLayout.LayoutParams(0, dp(activity, 40), 1f))
        root.addView(tabs)

        val grid = RecyclerView(activity).apply {
            // Three columns are used at 800dp of width or more, otherwise two.
            layoutManager = GridLayoutManager(activity, if (activity.resources.configuration.screenWidthDp >= 800) 3 else 2)
            // No item animations run, since every filter pass replaces the whole list with
            // notifyDataSetChanged().
            itemAnimator = null
            clipToPadding = false
            setPadding(0, dp(activity, 10), 0, 0)
        }
        // A zero height with weight 1 lets the grid fill whatever space the header, search and
        // tabs leave.
        root.addView(grid, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val empty = textView(activity, "", 14, Color.rgb(189, 189, 197)).apply {
            gravity = Gravity.CENTER; visibility = View.GONE; setPadding(0, dp(activity, 20), 0, dp(activity, 20))
        }
        root.addView(empty)

        var all = emptyList<Catalog.Category>()
        var shown = emptyList<Catalog.Category>()
        var recentMode = false
        val adapter = object : RecyclerView.Adapter<Card>() {
            override fun getItemCount(): Int = shown.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Card {
                val box = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_VERTICAL
                    setPadding(dp(activity, 16), dp(activity, 10), dp(activity, 16), dp(activity, 10)); isFocusable = true
                    isClickable = true
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, dp(activity, 94)).apply {
                        setMargins(dp(activity, 4), dp(activity, 4), dp(activity, 4), dp(activity, 4))
                    }
                }
                val name = textView(activity, "", 16).apply {
                    maxLines = 2; ellipsize = TextUtils.TruncateAt.END; setTypeface(null, Typeface.BOLD)
                }
                val meta = textView(activity, "", 11, Color.rgb(150, 150, 159)).apply {
                    setPadding(0, dp(activity, 7), 0, 0)
                }
                box.addView(name); box.addView(meta)
                return Card(box, name, meta)
            }

            override fun onBindViewHolder(holder: Card, position: Int) {
                val category = shown[position]
                // Categories are matched by id. A null selected marks none of them.
                val isSelected = category.id == selected
                holder.name.text = category.name
                holder.box.background = stateDrawable(activity, brand, selected = isSelected)
                // Order sets precedence: the selected label wins over the PIN label, which wins
                // over the recent label.
                holder.meta.text = when {
                    isSelected -> "SELECTED  ✓"
                    category.id in locked -> "PIN REQUIRED"
                    category.id in recents -> "RECENTLY USED  ›"
                    else -> "EXPLORE  ›"
                }
                holder.meta.setTextColor(if (isSelected) brand else Color.rgb(150, 150, 159))
                holder.box.contentDescription = "${category.name}, ${holder.meta.text}"
                holder.box.setOnClickListener {
                    // The dialog closes before the gate runs. onPick is called only from the
                    // gate's callback, not directly on click.
                    dialog.dismiss()
                    ParentalGate.openCategory(activity, prefsKey, category.id) {
                        // The picked id goes to the front, and distinct() keeps only its first
                        // occurrence, so an older copy is dropped. The list is then capped at 6.
                        // For example, picking d with [a,b,c,d,e,f] stores [d,a,b,c,e,f]. This
                        // runs only inside the ParentalGate callback, so nothing is recorded
                        // unless that callback runs.
                        navigation.edit()
                            .putString("recent_$prefsKey", (listOf(category.id) + recents).distinct().take(6).joinToString("\n"))
                            .apply()
                        onPick(category)
                    }
                }
            }
        }
        grid.adapter = adapter
        // Recently used categories come first while the search is empty, the rest by name.
        fun filter() {
            val query = search.text.toString().trim()
            shown = all.filter { !recentMode || it.id in recents }
                .filter { query.isEmpty() || it.name.contains(query, true) }
                .sortedWith(compareBy<Catalog.Category>({ if (query.isEmpty() && it.id in recents) recents.indexOf(it.id) else Int.MAX_VALUE }, { it.name.lowercase() }))
            allTab.background = stateDrawable(activity, brand, selected = !recentMode)
            recentTab.background = stateDrawable(activity, brand, selected = recentMode)
            adapter.notifyDataSetChanged()
            // Jumps back to the top so a narrowed result is not left scrolled out of view.
            grid.scrollToPosition(0)
            count.text = "${shown.size} categories"
            empty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
            empty.text = if (recentMode && query.isEmpty()) "Your recently opened categories will appear here." else "No matching categories. Try another search."
        }
        allTab.setOnClickListener { recentMode = false; filter() }
        recentTab.setOnClickListener { recentMode = true; filter() }
        // Sets the initial tab look to match recentMode = false, before filter() first runs.
        allTab.background = stateDrawable(activity, brand, selected = true)
        recentTab.background = stateDrawable(activity, brand)
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            // The list is refiltered on every keystroke. Until the load completes, all is empty,
            // so any filtering gives an empty list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = filter()
            override fun afterTextChanged(s: Editable?) = Unit
        })

        dialog.setContentView(root)
        dialog.show()
        // The size is set after show(). Width is 92% of the screen, capped at 1050dp. For example,
        // 1920px at density 2 gives min(1766, 2100) = 1766px. Height is 90% of the screen.
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((activity.resources.displayMetrics.widthPixels * 0.92f).toInt().coerceAtMost(dp(activity, 1050)), (activity.resources.displayMetrics.heightPixels * 0.90f).toInt())
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); setDimAmount(0.78f)
            // The keyboard stays hidden on open, and focus goes to the first tab for key or d-pad
            // navigation. When the keyboard does appear, the window resizes.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        allTab.requestFocus()
        // The list is loaded and hidden categories are dropped on the IO dispatcher. The result is
        // assigned to all back on the main thread, where filter() touches the views.
        val job = activity.lifecycleScope.launch {
            try {
                all = withContext(Dispatchers.IO) {
                    CategoryNames.localize(activity, (if (series) Catalog.seriesCategories(activity) else Catalog.vodCategories(activity))
                        .filter { it.id !in Prefs.hidden(activity, prefsKey) })
                }
                filter()
            } catch (cause: CancellationException) { throw cause } catch (e: Exception) {
                count.text = "Unavailable"
                empty.visibility = View.VISIBLE
                empty.text = "Could not load categories. Close and try again."
            }
        }
        // Cancels the load if the dialog closes before it finishes, so filter() never runs after
        // dismissal.
        dialog.setOnDismissListener { job.cancel() }
    }

    /**
     * The result is truncated, not rounded. For example, 7dp at density 1.5 gives 10px, not 11.
     */
    private fun dp(ctx: AppCompatActivity, value: Int): Int = (value * ctx.resources.displayMetrics.density).toInt()
    private fun shape(ctx: AppCompatActivity, fill: Int, stroke: Int = 0) = GradientDrawable().apply {
        setColor(fill); cornerRadius = dp(ctx, 12).toFloat(); setStroke(dp(ctx, 1), stroke)
    }
    private fun stateDrawable(ctx: AppCompatActivity, accent: Int, selected: Boolean = false) = StateListDrawable().apply {
        // StateListDrawable uses the first matching state set, so the empty default set has to
        // stay last.
        addState(intArrayOf(android.R.attr.state_focused), shape(ctx, Color.rgb(57, 23, 29), accent))
        addState(intArrayOf(android.R.attr.state_pressed), shape(ctx, Color.rgb(57, 23, 29), accent))
        addState(intArrayOf(), shape(ctx, if (selected) Color.rgb(41, 20, 25) else Color.rgb(25, 25, 31), if (selected) accent else Color.rgb(48, 48, 55)))
    }
    private fun textView(ctx: AppCompatActivity, text: String, sp: Int, color: Int = Color.WHITE) = TextView(ctx).apply {
        this.text = text; setTextSize(sp.toFloat()); setTextColor(color)
    }

    private class Card(val box: LinearLayout, val name: TextView, val meta: TextView) : RecyclerView.ViewHolder(box)
}
