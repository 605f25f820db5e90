package com.velvolin.iptv.core

import java.util.concurrent.CancellationException

/**
 * Sequential orchestration for catalog sync.
 *
 * Each step runs in order, with progress reported by NAME +
 * timing. A failing step doesn't abort the rest.
 *
 * @return true iff there was at least one step and every step succeeded.
 */
object CatalogSync {
    suspend fun run(
        steps: List<Pair<String, suspend () -> Int>>,
        progress: (name: String, index: Int, total: Int) -> Unit,
    ): Boolean {
        // An empty step list returns false, not a vacuous true.
        var ok = steps.isNotEmpty()
        for ((i, pair) in steps.withIndex()) {
            val (name, task) = pair
            // Index is 1-based, so with three steps progress reports 1/3, 2/3 and 3/3.
            progress(name, i + 1, steps.size)
            val t0 = System.currentTimeMillis()
            try {
                val n = task()
                HostLog.note("sync $name ok: $n items (${System.currentTimeMillis() - t0}ms)")
                progress("$name: $n", i + 1, steps.size)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // After an OutOfMemoryError a collection is requested so the following steps have
                // a chance to run.
                if (e is OutOfMemoryError) System.gc()
                ok = false
                HostLog.note("sync $name FAILED: ${HostLog.err(e)} " +
                    "(${System.currentTimeMillis() - t0}ms)")
                progress("$name: failed", i + 1, steps.size)
            }
        }
        return ok
    }
}
