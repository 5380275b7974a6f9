// Stand-in for the RPC library's method descriptor builder (w_2) and the transport runtime's
// critical-section steps (q_2; kind 4 stores an event for its context).
package C3

import java.util.concurrent.Callable

class w_2 {
    @JvmField var d: C5.j0? = null
    @JvmField var e: String? = null
    @JvmField var a_2 = false
    @JvmField var b: I5.b_2? = null
    @JvmField var c: I5.b_2? = null

    fun c() = C5.k0_2(d!!, e!!, a_2, b!!, c!!)
}

class q_2(private val a: Any?, private val b: Any?, private val c: Any?, private val k: Int) : Callable<Any?> {
    override fun call(): Any? {
        when (k) {
            4 -> ((a as O1.a).e as Q1.j_2).a.add(b as J1.i to c as J1.h_2)
        }
        return null
    }
}
