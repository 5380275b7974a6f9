/*
 * Pairs a thread priority with an optional StrictMode policy, and offers a future that fail()
 * completes exceptionally.
 */
package executors

import android.os.StrictMode
import futures.ListenableTask
import java.util.concurrent.CompletableFuture

class ThreadConfig(@JvmField val priority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?)

class ResultFuture : CompletableFuture<Any?>(), ListenableTask {
    fun fail(e: Exception) {
        completeExceptionally(e)
    }
}
