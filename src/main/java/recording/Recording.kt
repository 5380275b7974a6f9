/*
 * Tracks a recorder's video setup as a future. setupVideo swaps in a new future before setup runs,
 * so a caller of currentSetup during setup waits for that run. The future is completed afterwards
 * even if setup throws, so listeners always run.
 */
package recording

import concurrent.Completer
import video.StopRequest
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

class SetupFuture : CompletableFuture<Any?>() {
    fun addListener(l: Runnable, e: Executor) {
        // The listener runs on e whether the future completed normally or exceptionally.
        whenCompleteAsync({ _, _ -> l.run() }, e)
    }
}

class RecorderCore(@JvmField val executor: Executor, private val setup: (Any?, Any?) -> Unit) {
    @JvmField var stopped = false
    /**
     * Starts out already completed, so currentSetup is never pending before the first setup.
     */
    private var current = SetupFuture().also { it.complete(null) }

    fun currentSetup() = current

    fun setupVideo(source: Any?, settings: Any?) {
        val f = SetupFuture()
        current = f
        try {
            setup(source, settings)
        } finally {
            f.complete(null)
        }
    }

    companion object {
        @JvmStatic
        fun forceStop(r: StopRequest) {
            r.recorder.stopped = true
        }
    }
}

class SetupRetry(
    @JvmField val recorder: RecorderCore,
    @JvmField val source: Any?,
    @JvmField val settings: Any?,
    @JvmField val attempt: Int
) {
    @JvmField var cancelled = false
}

class SignalHolder(@JvmField val completer: Completer)

fun interface PendingRecording {
    fun proceed()
}
