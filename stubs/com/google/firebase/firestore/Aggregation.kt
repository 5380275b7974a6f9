// Stand-ins for the database's aggregate queries: aggregate fields (count, sum, average), the query
// that runs them through BackgroundTask case 1, its snapshot, field paths and the database exception.
package com.google.firebase.firestore

import app.work.BackgroundTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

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
