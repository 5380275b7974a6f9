// Stand-in for the auth plugin: its result callback (a on success, c on failure), its event channel
// handlers (cancelled on cleanup) and its static credential registry.
package io.flutter.plugins.firebase.auth

interface u_2 {
    fun a(result: Any?)

    fun c(error: Throwable)
}

class d_2 {
    @JvmField val handlers = HashMap<String, Runnable>()

    fun c() {
        synchronized(handlers) {
            handlers.values.forEach { it.run() }
            handlers.clear()
        }
    }

    companion object {
        @JvmField val s = HashMap<Any?, Any?>()
    }
}
