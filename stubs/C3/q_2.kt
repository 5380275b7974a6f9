// Stand-in for the transport runtime's critical-section steps; kind 4 stores an event for its context.
package C3

import java.util.concurrent.Callable

class q_2(private val a: Any?, private val b: Any?, private val c: Any?, private val k: Int) : Callable<Any?> {
    override fun call(): Any? {
        when (k) {
            4 -> ((a as O1.a).e as Q1.j_2).a.add(b as J1.i to c as J1.h_2)
        }
        return null
    }
}
