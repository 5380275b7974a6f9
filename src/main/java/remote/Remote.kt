/*
 * Models the remote side: a key-value backend with synchronized access, a stream whose close stops
 * its idle timer, and a tracker that reports connectivity changes.
 */
package remote

import android.util.Log
import java.util.concurrent.ScheduledFuture
import support.TimerKind
import support.WorkQueue
import sync.ConnectivityState

class RemoteBackend {
    @JvmField val docs = HashMap<Any?, Any?>()

    @Synchronized
    fun get(key: Any?): Any? = docs[key]

    @Synchronized
    fun commit(writes: Map<Any?, Any?>) = docs.putAll(writes)
}

class StreamRef(@JvmField val stream: Any?)

enum class StreamState { Initial, Open, Closed }

fun interface StreamListener {
    fun onOpen()
}

open class RemoteStream(
    @JvmField val workQueue: WorkQueue,
    @JvmField val timerKind: TimerKind,
    @JvmField val listener: StreamListener
) {
    @JvmField var state = StreamState.Initial
    @JvmField var idleTimer: ScheduledFuture<*>? = null

    fun close() {
        // Passing false lets an idle task that is already running finish instead of being
        // interrupted.
        idleTimer?.cancel(false)
        idleTimer = null
        state = StreamState.Closed
    }

    companion object {
        const val idleDelay = 60_000L
    }
}

class StreamTask(private val stream: RemoteStream, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Closes only an Open stream; an Initial or Closed stream is left as it is.
            1 -> if (stream.state == StreamState.Open) stream.close()
        }
    }
}

class OnlineStateTracker(private val listener: (ConnectivityState) -> Unit) {
    @JvmField var timeoutTask: ScheduledFuture<*>? = null
    var state = ConnectivityState.UNKNOWN
        private set
    private var warned = false

    fun reportFailure(msg: String) {
        // Only the first failure is logged, because warned is never reset.
        if (!warned) Log.w("OnlineStateTracker", msg)
        warned = true
    }

    fun setState(s: ConnectivityState) {
        // Setting the current state again is ignored, so the sequence UNKNOWN, ONLINE, ONLINE
        // notifies the listener once.
        if (s == state) return
        state = s
        listener(s)
    }
}
