package sync

import recording.SetupRetry

enum class ConnectivityState { UNKNOWN, ONLINE, OFFLINE }

class MultiTask(
    private val retry: SetupRetry,
    private val source: Any?,
    private val settings: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            12 -> retry.recorder.setupVideo(source, settings)
        }
    }
}
