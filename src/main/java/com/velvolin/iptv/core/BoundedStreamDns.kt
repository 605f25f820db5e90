package com.velvolin.iptv.core

import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong

// DNS whose system lookup is bounded by a timeout and cancellable, with a short-lived answer cache and a fallback resolver.
internal class BoundedStreamDns(
    private val system: Dns,
    private val fallback: Dns,
    private val systemWaitMs: Long = 750L,
) : Dns {
    /**
     * expires is a System.nanoTime() deadline, not wall-clock time.
     */
    private data class Answer(val addresses: List<InetAddress>, val expires: Long)

    // At most two daemon threads and no queue; submissions beyond that are rejected and go to the fallback.
    private val executor = ThreadPoolExecutor(
        0, 2, 30L, TimeUnit.SECONDS, SynchronousQueue(),
        { work -> Thread(work, "stream-dns").apply { isDaemon = true } },
    )
    private val answers = ConcurrentHashMap<String, Answer>()
    private val generation = AtomicLong()

    /**
     * Bumping the generation stops lookups already in flight from caching answers resolved before
     * the clear.
     */
    fun clear() {
        generation.incrementAndGet()
        answers.clear()
    }

    private fun remember(key: String, result: List<InetAddress>, epoch: Long): List<InetAddress> {
        if (result.isNotEmpty() && epoch == generation.get()) {
            // Crude bound: the whole cache is dropped once it reaches 128 hosts.
            if (answers.size >= 128) answers.clear()
            // Answers live for 60 seconds; empty results are never cached.
            answers[key] = Answer(result, System.nanoTime() + TimeUnit.SECONDS.toNanos(60))
        }
        return result
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // A cache hit skips both resolvers.
        answers[hostname]?.takeIf { it.expires > System.nanoTime() }?.let { return it.addresses }
        val epoch = generation.get()
        var pending: Future<List<InetAddress>>? = null
        try {
            // Caching inside the task keeps a late system answer even after this call times out.
            pending = executor.submit(Callable { remember(hostname, system.lookup(hostname), epoch) })
            val result = pending.get(systemWaitMs, TimeUnit.MILLISECONDS)
            if (result.isNotEmpty()) {
                // The result is already in hand, so cancelling only releases the future; finally
                // cancels again harmlessly.
                pending.cancel(true)
                return result
            }
            pending.cancel(true)
        } catch (cause: InterruptedException) {
            pending?.cancel(true)
            // Restores the interrupt flag before turning the interruption into
            // UnknownHostException.
            Thread.currentThread().interrupt()
            throw UnknownHostException("DNS lookup interrupted").apply { initCause(cause) }
        } catch (ignored: TimeoutException) {
        } catch (ignored: ExecutionException) {
        } catch (ignored: RejectedExecutionException) {
        } finally {
            pending?.cancel(true)
        }
        // Reached on an empty system answer, timeout, resolver failure or a full pool.
        val result = remember(hostname, fallback.lookup(hostname), epoch)
        // Okhttp expects UnknownHostException rather than an empty list.
        if (result.isEmpty()) throw UnknownHostException("No addresses for stream host")
        return result
    }
}
