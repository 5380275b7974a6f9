package sync

import java.util.concurrent.Semaphore

class Releasable(@JvmField val semaphore: Semaphore, private val next: Runnable) {
    fun scheduleNext() {
        next.run()
    }
}
