package com.velvolin.iptv.ui

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chaine de recherche partagee par toutes les pages de la liste.
 * - Debounce 250 ms pour eviter de filtrer a chaque frappe clavier.
 * - Cache des elements recuperes pour eviter de recharger la liste
 *   complete a chaque caractere.
 * - Au plus 600 resultats sont renvoyes.
 *
 * Retourne un [Handle] qui permet de vider le champ et d'annuler
 * la recherche en cours.
 */
object SectionSearch {

    /**
     * Handle retourne par [attach]. Expose [clear] qui annule la recherche
     * en cours et vide le champ SANS declencher le debounce : `setText`
     * envoie automatiquement un `afterTextChanged` qui est squashe par un
     * flag `suppress`.
     */
    class Handle internal constructor(private val input: EditText, private val onCancel: () -> Unit) {
        internal var suppress: Boolean = false
            private set
        fun clear() {
            onCancel()
            // An already empty field needs no setText, so no callback fires.
            if (input.text.isNullOrEmpty()) return
            suppress = true
            input.setText("")
            suppress = false
        }
    }

    fun <T> attach(
        input: EditText,
        scope: CoroutineScope,
        loadAll: suspend () -> List<T>,
        onResults: (List<T>) -> Unit,
        onClear: () -> Unit,
        nameOf: (T) -> String
    ): Handle {
        var debounceJob: Job? = null
        var cached: List<T>? = null
        val handler = Handler(Looper.getMainLooper())
        // Assigned after the listener is registered; the listener only reads it on a later text
        // change.
        lateinit var handle: Handle
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Calling setText from clear() fires this callback synchronously, so without this
                // check clearing the field would schedule onClear and a new search.
                if (handle.suppress) return
                debounceJob?.cancel()
                // This handler belongs to this attach call only, so dropping every pending
                // callback only cancels this field's earlier debounce.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    // The Editable is read when the delay ends, so the search uses the field's
                    // text at that moment, not at the keystroke.
                    val searchText = s?.toString()?.trim().orEmpty()
                    if (searchText.isBlank()) {
                        onClear()
                    } else {
                        debounceJob = scope.launch {
                            // The list is loaded once on IO and reused for every later query from
                            // this field; it is never reloaded, so later changes to the source are
                            // not seen.
                            val all = cached ?: withContext(Dispatchers.IO) { loadAll() }.also { cached = it }
                            val filtered = withContext(Dispatchers.Default) {
                                // Matches are cut to 600 after filtering, keeping list order.
                                all.filter { nameOf(it).contains(searchText, ignoreCase = true) }.take(600)
                            }
                            onResults(filtered)
                        }
                    }
                }, 250)
            }
        })
        handle = Handle(input) {
            debounceJob?.cancel()
            handler.removeCallbacksAndMessages(null)
        }
        return handle
    }
}
