// Stand-in for the transport runtime: its backend registry, its event store and its logger.
package O1

import java.util.logging.Logger

class Registry(@JvmField val b: Map<String?, K1.h_2>) {
    fun a(name: String?): K1.h_2? = b[name]
}

class a(@JvmField val c: Registry, @JvmField val e: R1.c_2) {
    companion object {
        @JvmField val f: Logger = Logger.getLogger("TransportRuntime")
    }
}
