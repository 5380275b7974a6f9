/*
 * Asserts use of the main thread, and runs queued worker steps by kind: kind 12 resumes the worker
 * and other kinds do nothing.
 */
package threads

import android.os.Looper
import engine.Worker

object ThreadChecks {
    @JvmStatic
    fun verifyThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not on the main thread" }
}

class QueuedTask(@JvmField val worker: Worker, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            12 -> worker.resume()
        }
    }
}
