package app.work

import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.a
import com.google.firebase.firestore.b_2
import com.google.firebase.firestore.c_2
import com.google.firebase.firestore.d_2
import com.google.firebase.firestore.e
import com.google.firebase.firestore.v_2
import io.flutter.plugins.firebase.firestore.l_2
import io.flutter.plugins.firebase.firestore.m_2
import io.flutter.plugins.firebase.firestore.n_2
import io.flutter.plugins.firebase.firestore.o_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BackgroundTaskAggregationTest {
    private val price = v_2.a("price")
    private val aggs = listOf(b_2(), c_2(price, "sum"), a(price, "average"), c_2(price, "sum"))

    private fun client(up: Boolean = true): A3.D_2 {
        val ex = H3.g_2(Executor(Runnable::run))
        val docs = listOf(mapOf("price" to 10L), mapOf("price" to 20L), mapOf("price" to 30.5), mapOf("name" to "x"))
        val server = G3.Server(mapOf("projects/p/databases/d/documents/orders" to docs))
        val provider = G3.k_2(A.j0("p", "d"), ex, G3.t_2(ex, G3.w_2(Tasks.forResult(server), ex)))
        return A3.D_2(A3.RemoteStore(A3.Datastore(up, provider)))
    }

    private fun aggregate(aggregations: List<d_2>, up: Boolean = true): Task<Any?> {
        val source = TaskCompletionSource<Any?>()
        BackgroundTask(client(up), A3.P_2("orders"), aggregations, source, 1).run()
        shadowOf(Looper.getMainLooper()).idle()
        return source.task
    }

    @Test
    fun case0DoesTheRequestOnTheExecutor() {
        val pool = Executors.newSingleThreadExecutor()
        var got: Any? = null
        val runner = A.k0_2 { it!!.C(A3.Y_2("orders")).z() }
        BackgroundTask(runner, A.j0("p", "d"), pool, n3.c_2 { r, _ -> got = r }, 0).run()
        pool.shutdown()
        pool.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals("projects/p/databases/d/documents", got)
    }

    @Test
    fun case1AggregatesOnTheServer() {
        assertEquals(mapOf("count" to 4L, "sum_price" to 60.5, "average_price" to 60.5 / 3), aggregate(aggs).result)
        val method = g4.V_2.c
        assertNotNull(method)
        aggregate(aggs)
        assertSame(method, g4.V_2.c)
    }

    @Test
    fun case8AnswersEachAggregation() {
        var got: Any? = null
        val callback = object : io.flutter.plugins.firebase.auth.u_2 {
            override fun a(result: Any?) { got = result }
            override fun c(error: Throwable) { got = error }
        }
        val queries = listOf(l_2(o_2.COUNT, null), l_2(o_2.SUM, "price"), l_2(o_2.AVERAGE, "price"))
        val query = e(client(), A3.P_2("orders"), aggs)
        val worker = Thread { BackgroundTask(query, n_2.SERVER, queries, callback, 8).run() }.apply { start() }
        while (worker.isAlive) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf("COUNT null 4.0", "SUM price 60.5", "AVERAGE price ${60.5 / 3}"),
            (got as List<*>).map { (it as m_2).run { "$type $b $c" } }
        )
    }

    @Test
    fun unavailableServerFailsTheSource() {
        val error = aggregate(aggs, false).exception as FirebaseFirestoreException
        assertEquals(FirebaseFirestoreException.Code.UNAVAILABLE, error.code)
    }

    @Test
    fun otherAggregationIsUnsupported() {
        val error = assertThrows(RuntimeException::class.java) { aggregate(listOf(d_2(price, "max"))) }
        assertEquals("Unsupported aggregation", error.message)
    }
}
