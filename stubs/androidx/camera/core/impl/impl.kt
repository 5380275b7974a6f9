// Stand-in for the camera library's internals: surfaces with a termination future and live
// counters, capture results read from a future, and observable state holders with observers.
package androidx.camera.core.impl

import android.util.Log
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class FutureValue(private val future: Future<*>) {
    val b: Any? get() = future.get()
}

class V_2(@JvmField val a: FutureValue)

interface r0_2 {
    fun a(value: Any?)

    fun onError(t: Throwable)
}

class DeferrableSurface {
    @JvmField val a = Any()
    @JvmField var b = 0
    @JvmField var c = false
    @JvmField val e = CompletableFuture<Void?>()

    /**
     * Both counters rise here for every new surface. CameraX's DeferrableSurface raises only its
     * total count at creation, and only when debug logging is on.
     */
    init {
        m.incrementAndGet()
        n.incrementAndGet()
    }

    fun e(used: Int, total: Int, msg: String) {
        Log.d("DeferrableSurface", "$msg[total_surfaces=$total, used_surfaces=$used]($this)")
    }

    companion object {
        @JvmField val m = AtomicInteger()
        @JvmField val n = AtomicInteger()
    }
}

class n0_2(@JvmField val b: Any?, @JvmField val c: Any? = "")

class m0_2(@JvmField val a: Any?)

fun interface ValueObserver {
    fun a(value: Any?)
}

class l0_2(@JvmField val a: AtomicBoolean, @JvmField val b: ValueObserver)
