/*
 * Holds capture helpers: PendingState.update runs its callback only once ready is set.
 */
package capture

fun interface CaptureResource {
    fun close()
}

class PendingState(private val onReady: Runnable) {
    @JvmField var ready = false

    fun update() {
        if (ready) onReady.run()
    }
}

class RegistryMap : HashMap<Any, MutableList<Any?>>()
