/*
 * Runs posted tasks one at a time on an executor, in the order they were posted. post queues a
 * task and starts a drain loop only when no loop is already active.
 */
package engine

import base.Holder
import status.StatusFlags
import java.util.ArrayDeque
import java.util.concurrent.Executor

fun interface Ticker {
    fun tick()
}

class Worker(@JvmField var sink: Any?, private val step: Runnable) : Holder(StatusFlags()) {
    fun resume() = step.run()
}

class WorkerRef(@JvmField val worker: Worker)

class SerialQueue(private val executor: Executor) {
    @JvmField var container: Worker? = null
    @JvmField var pending: Any? = null
    private val tasks = ArrayDeque<Runnable>()
    private var draining = false

    fun post(task: Runnable) {
        synchronized(tasks) {
            tasks.add(task)
            if (draining) return
            draining = true
        }
        executor.execute {
            while (true) {
                // draining is cleared under the same lock as the empty poll. A task posted at that
                // moment is therefore either polled by this loop or starts a new one.
                val t = synchronized(tasks) { tasks.poll().also { if (it == null) draining = false } } ?: break
                t.run()
            }
        }
    }
}
