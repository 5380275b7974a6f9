// Stand-ins for the database's RPC layer (call provider, channel, stub, the listener that sends the
// request on an opened call) and for the server: it answers aggregation queries over the documents
// given to it, keyed by parent path + "/" + collection id.
package G3

import C5.k0_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import g4.M0_2
import g4.n0_2
import g4.p0_2
import g4.s0_2
import g4.u0_2
import g4.w0_2

class k_2(@JvmField val a: A.j0, @JvmField val b: H3.g_2, @JvmField val c: t_2)

class t_2(@JvmField val a: H3.g_2, @JvmField val d: w_2)

class w_2(@JvmField val a: Task<*>, @JvmField val b: Any)

fun interface Call {
    fun send(request: Any): List<Any>
}

class n_2(
    channel: t_2,
    private val result: TaskCompletionSource<Any?>,
    private val request: n0_2,
    private val kind: Int
) : OnCompleteListener<Any?> {
    override fun onComplete(call: Task<Any?>) {
        when (kind) {
            3 -> if (!call.isSuccessful) result.setException(call.exception!!) else try {
                result.setResult((call.result as Call).send(request).first())
            } catch (e: Exception) {
                result.setException(e)
            }
        }
    }
}

class Server(private val docs: Map<String, List<Map<String, Any?>>>) {
    fun open(method: k0_2) = Call { listOf(method.response.a(answer(method, method.request.a(it) as n0_2))) }

    private fun answer(method: k0_2, r: n0_2): p0_2 {
        check(method.type == C5.j0.SERVER_STREAMING && method.name == "google.firestore.v1.Firestore/RunAggregationQuery")
        val q = r.query!!
        // Rows are picked by parent path and collection id alone; a real server would also apply
        // the query's filters and limit, which this stub's query message cannot carry.
        val rows = docs[r.parent + "/" + q.query!!.collectionId].orEmpty()
        return p0_2(q.aggregations.associate { x ->
            x.alias!! to when (val op = x.op) {
                is u0_2 -> rows.size.toLong()
                is w0_2 -> numbers(rows, op.field).let { v ->
                    if (v.all { it is Long || it is Int }) v.sumOf { it.toLong() } else v.sumOf { it.toDouble() }
                }
                is s0_2 -> numbers(rows, op.field).let { v -> if (v.isEmpty()) null else v.sumOf { it.toDouble() } / v.size }
                else -> throw IllegalArgumentException("Unknown aggregation $op")
            }
        })
    }

    private fun numbers(rows: List<Map<String, Any?>>, f: M0_2?) = rows.mapNotNull { it[f!!.path] as? Number }
}
