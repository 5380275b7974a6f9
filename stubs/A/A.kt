// Stand-ins for the database client's serializer (it knows the database path), a runner that does a
// request's work on an executor, the continuations that open the aggregation call and map its
// answer, and the request message that BackgroundTask 2 and 3 hand to the wrapped host API.
package A

import A3.Y_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import g4.W0_2
import g4.c1_2
import java.util.concurrent.ExecutorService

class j0(private val project: String, private val database: String) {
    fun C(t: Y_2) = c1_2("projects/$project/databases/$database/documents", W0_2(t.a))
}

class k0_2(private val work: (j0?) -> Any?) {
    fun J(request: j0?, executor: ExecutorService?, callback: n3.c_2?) {
        executor!!.execute {
            val r = runCatching { work(request) }
            callback?.a(r.getOrNull(), r.exceptionOrNull())
        }
    }
}

fun z_2(kind: Int, stub: G3.w_2, method: Any?): Continuation<Any?, Task<Any?>> = Continuation { t ->
    when (kind) {
        11 -> if (t.isSuccessful) Tasks.forResult((t.result as G3.Server).open(method as C5.k0_2))
            else Tasks.forException(t.exception!!)
        else -> throw IllegalArgumentException("kind $kind")
    }
}

fun z_2(kind: Int, provider: G3.k_2, names: Map<String, String>): Continuation<Any?, Any?> = Continuation { t ->
    when (kind) {
        10 -> if (t.isSuccessful) (t.result as g4.p0_2).a.mapKeys { names[it.key] ?: error("Unknown name ${it.key}") }
            else throw t.exception!!
        else -> throw IllegalArgumentException("kind $kind")
    }
}

class H_2
