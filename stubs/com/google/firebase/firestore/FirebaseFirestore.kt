// Stand-in for the database client: one instance per app (context, database id, persistence key),
// its named queries and termination, its listener plumbing, and aggregate queries (count, sum,
// average) that run through BackgroundTask case 1, with their snapshot, field paths and exception.
package com.google.firebase.firestore

import app.work.BackgroundTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

enum class Source { DEFAULT, SERVER, CACHE }

class i0_2(@JvmField val documents: List<Map<String, Any?>>, @JvmField val source: Source)

class f0_2(@JvmField val documents: List<Map<String, Any?>>) {
    fun c(source: Source): Task<i0_2?> = Tasks.forResult(i0_2(documents, source))
}

class FirebaseFirestore(@JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Any?) {
    @JvmField val namedQueries = HashMap<String?, f0_2>()
    @JvmField var terminated = false

    fun f(name: String?): Task<f0_2?> = Tasks.forResult(synchronized(namedQueries) { namedQueries[name] })

    fun j(): Task<Void?> {
        terminated = true
        return Tasks.forResult(null)
    }
}

class J_2(msg: String) : Exception(msg)

class V_2

class S_2(@JvmField val b: Inner) {
    class Inner(@JvmField val a: Sink)

    fun interface Sink {
        fun c(value: V_2?)
    }
}

/**
 * This class extends Exception directly, while the real FirebaseFirestoreException is a
 * FirebaseException. Its Code enum keeps only UNAVAILABLE of the real status codes, which also
 * include OK, CANCELLED, NOT_FOUND and the rest.
 */
class FirebaseFirestoreException(message: String, @JvmField val code: Code) : Exception(message) {
    enum class Code { UNAVAILABLE }
}

class v_2(@JvmField val path: String) {
    companion object {
        @JvmStatic fun a(path: String?) = v_2(path!!)
    }
}

open class d_2(private val field: v_2?, op: String) {
    @JvmField val c = if (field == null) op else op + "_" + field.path

    fun a() = field?.path ?: ""
}

class b_2 : d_2(null, "count")

class c_2(field: v_2, op: String) : d_2(field, op)

class a(field: v_2, op: String) : d_2(field, op)

enum class g_2 { SERVER }

class f_2(private val values: Map<*, *>) {
    fun a() = values[b_2().c] as Long

    fun b(sum: c_2) = values[sum.c]

    fun c(average: a) = values[average.c]
}

class e(private val client: A3.D_2, private val query: A3.P_2, private val aggregations: List<d_2>) {
    fun a(source: g_2): Task<f_2> {
        val result = TaskCompletionSource<Any?>()
        BackgroundTask(client, query, aggregations, result, 1).run()
        return result.task.continueWith { f_2(it.result as Map<*, *>) }
    }
}
