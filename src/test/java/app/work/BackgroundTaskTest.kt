/*
 * Exercises BackgroundTask under Robolectric. Each test builds a task from a target, some
 * arguments and usually a trailing integer kind, runs it, and checks what reached callbacks,
 * stores, registries or the message channel. Some cases run the task on a separate thread or idle
 * the main looper, because results are delivered there. The aggregation tests query a server
 * holding four order documents.
 */
package app.work

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import apps.AppInstance
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.a
import com.google.firebase.firestore.b_2
import com.google.firebase.firestore.c_2
import com.google.firebase.firestore.d_2
import com.google.firebase.firestore.e
import com.google.firebase.firestore.f0_2
import com.google.firebase.firestore.v_2
import io.flutter.plugins.firebase.firestore.C_2
import io.flutter.plugins.firebase.firestore.j_2
import io.flutter.plugins.firebase.firestore.l_2
import io.flutter.plugins.firebase.firestore.m_2
import io.flutter.plugins.firebase.firestore.n_2
import io.flutter.plugins.firebase.firestore.o_2
import io.flutter.plugins.firebase.firestore.u_2
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.logging.Handler as LogHandler
import java.util.logging.LogRecord
import k5.Engine
import k5.StandardCodec
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundTaskTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    /**
     * Every value passed to any of its four callbacks lands in got in arrival order, so tests can
     * assert the full sequence of results and errors.
     */
    class Rec : b0.i, io.flutter.plugins.firebase.auth.u_2 {
        val got = ArrayList<Any?>()
        override fun b(r: Any?) { got.add(r) }
        override fun d(e: Exception) { got.add(e) }
        override fun a(result: Any?) { got.add(result) }
        override fun c(error: Throwable) { got.add(error) }
    }

    /**
     * Runs f on a new thread and joins it, so the work has finished off the test thread by the
     * time bg returns.
     */
    private fun bg(f: () -> Unit) = Thread(f).apply { start(); join() }

    /**
     * Only the api key varies between tests; passing null is how missingApiKey builds options
     * without a key.
     */
    private fun options(apiKey: String?) = r5.i(apiKey, "id", "sender", "proj", "dom", null, null, null)

    /**
     * Attaches a handler to the logger for one run, and returns the message of each record
     * published during that run.
     */
    private fun logged(t: BackgroundTask): List<String> {
        val out = ArrayList<String>()
        val h = object : LogHandler() {
            override fun publish(r: LogRecord) { out.add(r.message) }
            override fun flush() {}
            override fun close() {}
        }
        O1.a.f.addHandler(h)
        t.run()
        O1.a.f.removeHandler(h)
        return out
    }

    /**
     * Expects exactly one message, sent on the channel named after method. Its decoded arguments
     * must be the client, the view, x and y, in that order.
     */
    private fun webEvent(kind: Int, method: String, x: Any?, y: Any?) {
        val engine = Engine()
        val codec = StandardCodec()
        val client = z5.c0_2(z5.j_2(B.l_2(engine, codec)))
        val view = WebView(ctx)
        BackgroundTask(client, view, x, y, kind).run()
        val (channel, bytes) = engine.sent.single()
        assertEquals("dev.flutter.pigeon.webview_flutter_android.WebViewClient.$method", channel)
        assertEquals(listOf(client, view, x, y), codec.decode(bytes))
    }

    /**
     * Kind 2 passes the holder and the map to the handler, and reports a single null result.
     */
    @Test fun case2() {
        val seen = ArrayList<Any?>()
        val h = A.H_2()
        val r = Rec()
        BackgroundTask(K.f_2 { a, m -> seen.addAll(listOf(a, m)) }, h, mapOf("k" to 1), r, 2).run()
        assertEquals(listOf(h, mapOf("k" to 1)), seen)
        assertEquals(listOf(null), r.got)
    }

    /**
     * Kind 3 behaves the same way with a null first argument, which reaches the handler unchanged.
     */
    @Test fun case3() {
        val seen = ArrayList<Any?>()
        val r = Rec()
        BackgroundTask(L.f_2 { a, m -> seen.addAll(listOf(a, m)) }, null, mapOf("x" to "y"), r, 3).run()
        assertEquals(listOf(null, mapOf("x" to "y")), seen)
        assertEquals(listOf(null), r.got)
    }

    /**
     * Kind 4 stores one event for the registered backend, keeping the same context instance and
     * event name, and adds an sdk-version entry of 35.
     */
    @Test fun case4() {
        val store = Q1.j_2()
        val context = J1.i("cct")
        BackgroundTask(O1.a(O1.Registry(mapOf("cct" to H1.c_2())), store), context, null, J1.h_2("ping", mapOf()), 4).run()
        val (c, e) = store.a.single()
        assertSame(context, c)
        assertEquals("ping", e.a)
        assertEquals("35", e.b["sdk-version"])
    }

    /**
     * The second task, built with a null callback, reports nothing. Only the first error code, the
     * message and null details are recorded.
     */
    @Test fun case5() {
        val got = ArrayList<Any?>()
        BackgroundTask(V4.d_2 { c, m, d -> got.addAll(listOf(c, m, d)) }, "no camera").run()
        BackgroundTask(V4.d_2(null), "dropped").run()
        assertEquals(listOf("MOBILE_SCANNER_BARCODE_ERROR", "no camera", null), got)
    }

    /**
     * Idling the main looper runs what the task posted to the handler. After that, the loader
     * holds ctx and the callback has run.
     */
    @Test fun case6() {
        val loader = e5.c_2(CompletableFuture.completedFuture(e5.b_2()))
        var ran = false
        BackgroundTask(loader, ctx, Handler(Looper.getMainLooper()), a5.B_2 { ran = true }, 6).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(ctx, loader.a)
        assertTrue(ran)
    }

    /**
     * The app must be registered first. The task then returns one list that bundles the stored
     * documents with the two strings given to C_2.
     */
    @Test fun case7() {
        AppInstance.register(AppInstance("q7", ctx))
        val app = u_2("q7")
        val docs = listOf(mapOf("n" to 1), mapOf("n" to 2))
        j_2.a(app).namedQueries["recent"] = f0_2(docs)
        val r = Rec()
        bg { BackgroundTask(app, "recent", r, C_2("SERVER", "ESTIMATE"), 7).run() }
        assertEquals(listOf(listOf(docs, "SERVER", "ESTIMATE")), r.got)
    }

    /**
     * Kind 9 completes the source with an object holding the app name, key and domain, and leaves
     * the app registered under that name.
     */
    @Test fun case9() {
        val t = TaskCompletionSource<Any?>()
        bg { BackgroundTask(r5.c_2(ctx), options("key"), "a9", t, 9).run() }
        val d = t.task.result as r5.j_2
        assertEquals("a9", d.a)
        assertEquals("key", d.b.b)
        assertEquals("dom", d.c)
        assertTrue(AppInstance.getInstance("a9") is U2.h_2)
    }

    /**
     * Kinds 10 to 12 each send their arguments to their own client method.
     */
    @Test fun case10() = webEvent(10, "onFormResubmission", Message.obtain(), Message.obtain())

    @Test fun case11() = webEvent(11, "onReceivedSslError", object : SslErrorHandler() {}, null)

    @Test fun case12() {
        val request = object : WebResourceRequest {
            override fun getUrl() = null
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = -8
            override fun getDescription() = "timeout"
        }
        webEvent(12, "onReceivedRequestError", request, error)
    }

    /**
     * Kind 13 sends onReceivedHttpError.
     */
    @Test fun caseElse() = webEvent(13, "onReceivedHttpError", null, WebResourceResponse("text/plain", "utf-8", null))

    /**
     * An exception thrown by the handler reaches the receiver as a result instead of escaping run.
     */
    @Test fun apiThrows() {
        val r = Rec()
        BackgroundTask(K.f_2 { _, _ -> throw IllegalStateException("down") }, null, null, r, 2).run()
        assertEquals("down", (r.got.single() as IllegalStateException).message)
    }

    /**
     * An unregistered backend name and a null event each produce one log message, and both leave
     * the store empty.
     */
    @Test fun unregisteredBackendOrErrorIsLogged() {
        val store = Q1.j_2()
        val rt = O1.a(O1.Registry(mapOf("cct" to H1.c_2())), store)
        assertEquals(listOf("Transport backend 'x' is not registered"), logged(BackgroundTask(rt, J1.i("x"), null, J1.h_2("p", mapOf()), 4)))
        assertTrue(logged(BackgroundTask(rt, J1.i("cct"), null, null, 4)).single().startsWith("Error scheduling event"))
        assertTrue(store.a.isEmpty())
    }

    /**
     * A failed init future makes run throw, and nothing posted to the looper sets the loader's
     * context.
     */
    @Test fun failedInitFuture() {
        val loader = e5.c_2(CompletableFuture.failedFuture<Any>(IOException("disk")))
        assertThrows(RuntimeException::class.java) { BackgroundTask(loader, ctx, Handler(Looper.getMainLooper()), a5.B_2 {}, 6).run() }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(loader.a)
    }

    /**
     * An unknown query name reaches the receiver as a NullPointerException instead of being
     * thrown.
     */
    @Test fun missingQuery() {
        AppInstance.register(AppInstance("q7m", ctx))
        val r = Rec()
        bg { BackgroundTask(u_2("q7m"), "nope", r, C_2(null, null), 7).run() }
        assertTrue((r.got.single() as NullPointerException).message!!.startsWith("Named query has not been found"))
    }

    /**
     * A null api key fails the source and leaves the name in neither registry.
     */
    @Test fun missingApiKey() {
        val t = TaskCompletionSource<Any?>()
        bg { BackgroundTask(r5.c_2(ctx), options(null), "a9k", t, 9).run() }
        assertEquals("ApiKey must be set.", t.task.exception!!.message)
        assertFalse(r5.c_2.c.containsKey("a9k"))
        assertThrows(IllegalStateException::class.java) { AppInstance.getInstance("a9k") }
    }

    /**
     * Reusing an app name fails the second source with IllegalStateException, as
     * AppInstance.register does for duplicate names.
     */
    @Test fun repeatedAppName() {
        val t = TaskCompletionSource<Any?>()
        bg { BackgroundTask(r5.c_2(ctx), options("key"), "a9r", TaskCompletionSource<Any?>(), 9).run() }
        bg { BackgroundTask(r5.c_2(ctx), options("key"), "a9r", t, 9).run() }
        assertTrue(t.task.exception is IllegalStateException)
    }

    private val price = v_2.a("price")
    /**
     * The second sum on price repeats the first, and the expected result has only one sum_price
     * entry.
     */
    private val aggs = listOf(b_2(), c_2(price, "sum"), a(price, "average"), c_2(price, "sum"))

    /**
     * The executor here runs tasks inline on the calling thread. Setting up to false makes the
     * server unavailable.
     */
    private fun client(up: Boolean = true): A3.D_2 {
        val ex = H3.g_2(Executor(Runnable::run))
        // The count includes the document without a price, giving 4. The sum is 10 + 20 + 30.5 =
        // 60.5, and the average is 60.5 / 3 over the three prices.
        val docs = listOf(mapOf("price" to 10L), mapOf("price" to 20L), mapOf("price" to 30.5), mapOf("name" to "x"))
        val server = G3.Server(mapOf("projects/p/databases/d/documents/orders" to docs))
        val provider = G3.k_2(A.j0("p", "d"), ex, G3.t_2(ex, G3.w_2(Tasks.forResult(server), ex)))
        return A3.D_2(A3.RemoteStore(A3.Datastore(up, provider)))
    }

    /**
     * Idles the main looper after run, so completions delivered there have landed before the task
     * is returned.
     */
    private fun aggregate(aggregations: List<d_2>, up: Boolean = true): Task<Any?> {
        val source = TaskCompletionSource<Any?>()
        BackgroundTask(client(up), A3.P_2("orders"), aggregations, source, 1).run()
        shadowOf(Looper.getMainLooper()).idle()
        return source.task
    }

    /**
     * Shutting the pool down and awaiting termination ensures the callback has run on the pool
     * thread before the path is checked.
     */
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

    /**
     * The value read before the second aggregate must be the identical instance afterwards.
     */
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
        // The worker is polled instead of joined, and the loop keeps idling the main looper so
        // results delivered there arrive.
        while (worker.isAlive) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf("COUNT null 4.0", "SUM price 60.5", "AVERAGE price ${60.5 / 3}"),
            (got as List<*>).map { (it as m_2).run { "$type $b $c" } }
        )
    }

    /**
     * With the server down, the source fails with the code UNAVAILABLE.
     */
    @Test
    fun unavailableServerFailsTheSource() {
        val error = aggregate(aggs, false).exception as FirebaseFirestoreException
        assertEquals(FirebaseFirestoreException.Code.UNAVAILABLE, error.code)
    }

    /**
     * A max aggregation makes the call throw with the message Unsupported aggregation.
     */
    @Test
    fun otherAggregationIsUnsupported() {
        val error = assertThrows(RuntimeException::class.java) { aggregate(listOf(d_2(price, "max"))) }
        assertEquals("Unsupported aggregation", error.message)
    }
}
