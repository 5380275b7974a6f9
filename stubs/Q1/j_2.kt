// Stand-in for the transport event store: keeps events per context, changed inside critical sections.
package Q1

import java.util.concurrent.Callable

class j_2 : R1.c_2 {
    @JvmField val a = ArrayList<Pair<J1.i, J1.h_2>>()

    fun <T> m(s: Callable<T>): T = synchronized(this) { s.call() }
}
