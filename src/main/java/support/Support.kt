/*
 * Supplies a single-threaded scheduled work queue, timer kinds, a mapping function type and
 * formatted debug logging.
 */
package support

import android.util.Log
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

enum class TimerKind { INDEX_BACKFILL, GARBAGE_COLLECTION }

fun interface Mapper<T, R> {
    fun apply(t: T): R
}

object DebugLog {
    @JvmStatic
    fun write(tag: String, format: String, vararg args: Any?) {
        Log.d(tag, String.format(format, *args))
    }
}

class WorkQueue {
    @Volatile private var thread: Thread? = null
    /**
     * The thread factory records the pool's only thread, so verifyCurrentThread can compare thread
     * identity.
     */
    private val scheduler = ScheduledThreadPoolExecutor(1) { r -> Thread(r, "WorkQueue").also { thread = it } }

    @JvmField val executor = Executor { scheduler.execute(it) }

    fun schedule(kind: TimerKind, delayMs: Long, task: Runnable): ScheduledFuture<*> =
        scheduler.schedule(task, delayMs, TimeUnit.MILLISECONDS)

    fun verifyCurrentThread() {
        // Throws IllegalStateException when called off that thread, including before any task has
        // started the thread.
        check(Thread.currentThread() === thread) { "Not on the work queue's thread" }
    }
}
