/*
 * Exercises TaskRunner, which is built from an integer kind and two arguments and run once, with
 * each test checking what one kind does to those arguments. The helper run makes a bare call; task
 * passes a fresh TaskCompletionSource as the second argument and returns its task, so success or
 * failure of a kind can be read; got lets a sink wrap a list in the first argument so that
 * whatever the kind forwards lands in the list. Calls implements every listener the tests pass and
 * appends each value or error to one list in arrival order. Robolectric supplies the looper clock,
 * shared preferences and logs.
 */
package runner

import activity.Dispatcher2
import android.content.Context
import android.content.ContextWrapper
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.view.Surface
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.FutureValue
import androidx.camera.core.impl.V_2
import androidx.camera.core.impl.l0_2
import androidx.camera.core.impl.m0_2
import androidx.camera.core.impl.n0_2
import androidx.camera.core.impl.r0_2
import appcheck.AppCheckHandler
import appcheck.AppCheckToken
import appcheck.TokenStorage
import apps.AppInstance
import binary.ListReceiver
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.J_2
import com.google.firebase.firestore.S_2
import components.LazyProvider
import components.PendingProvider
import concurrent.Completer
import events.Notification
import events.Subscriber
import executors.ResultFuture
import executors.ThreadConfig
import fonts.TypefaceHolder
import fragment.HostActivity
import inject.ProviderListener
import inject.ProviderResult
import io.flutter.plugins.firebase.auth.d_2
import io.flutter.plugins.firebase.auth.u_2
import io.flutter.plugins.firebase.firestore.c_2
import io.flutter.plugins.firebase.firestore.j_2
import io.flutter.plugins.googlemaps.G_2
import io.flutter.plugins.googlemaps.u0_2
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.AbstractMap
import java.util.Base64
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutionException
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import k5.Engine
import layout.LayoutHost
import listeners.Pending
import logging.LogLevel
import logging.LogSettings
import model.Payload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pigeon.PigeonArgs
import results.ResultListener
import sync.Releasable
import tiles.PigeonHolder
import tracking.Tracker
import window.LayoutInfo

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    private fun run(kind: Int, t: Any?, a: Any?) = TaskRunner(kind, t, a).run()

    private fun task(kind: Int, t: Any?): Task<Any?> = TaskCompletionSource<Any?>().also { run(kind, t, it) }.task

    private fun got(kind: Int, a: Any?, sink: (MutableList<Any?>) -> Any): List<Any?> =
        ArrayList<Any?>().also { run(kind, sink(it), a) }

    private fun prefs() = ctx.getSharedPreferences("t", 0)

    private class Calls : u_2, r0_2, ResultListener {
        val got = ArrayList<Any?>()
        override fun a(result: Any?) { got.add(result) }
        override fun c(error: Throwable) { got.add(error) }
        override fun onError(t: Throwable) { got.add(t) }
        override fun onResult(p: Payload?) { got.add(p) }
        override fun onError(e: Exception) { got.add(e) }
    }

    /**
     * Kinds 0, 1, 14, 19, 22 and the unlisted 99 forward the second argument unchanged to a
     * callback held by the first; kind 22 takes that callback from the key of a map entry.
     */
    @Test fun sinks() {
        val e = Event()
        val s = Surface(SurfaceTexture(0))
        val n = Notification()
        val li = LayoutInfo()
        val l = arrayListOf(1)
        assertSame(e, got(0, e) { r -> Dispatcher { r.add(it) } }[0])
        assertSame(s, got(1, s) { r -> SurfaceHolderHelper { r.add(it) } }[0])
        assertSame(Typeface.DEFAULT, got(14, Typeface.DEFAULT) { r -> TypefaceHolder { r.add(it) } }[0])
        assertSame(li, got(19, li) { r -> LayoutHost { r.add(it) } }[0])
        assertSame(n, got(22, n) { r -> AbstractMap.SimpleEntry(Subscriber { r.add(it) }, null) }[0])
        assertSame(l, got(99, l) { r -> ListReceiver { r.add(it) } }[0])
    }

    /**
     * Kind 2 defers its step by 5 seconds: at 4999 ms the preference is still 0, and it becomes 1
     * once 1001 ms more pass.
     */
    @Test fun kind2RunsInstallStepAfterDelay() {
        run(2, null, ctx)
        val p = ctx.getSharedPreferences("installer", 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999))
        assertEquals(0, p.getInt("deferred_install", 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001))
        assertEquals(1, p.getInt("deferred_install", 0))
    }

    /**
     * Kind 3 gives the listener the future's value on success and an ExecutionException on
     * failure, in that order.
     */
    @Test fun kind3DeliversResultOrError() {
        val c = Calls()
        run(3, V_2(FutureValue(CompletableFuture.completedFuture("img"))), c)
        run(3, V_2(FutureValue(CompletableFuture.failedFuture<Any>(IOException()))), c)
        assertEquals("img", c.got[0])
        assertTrue(c.got[1] is ExecutionException)
    }

    /**
     * With a completed future, kind 4 lowers DeferrableSurface.n by exactly one and logs a
     * termination message.
     */
    @Test fun kind4LogsTermination() {
        val s = DeferrableSurface()
        s.e.complete(null)
        val n = DeferrableSurface.n.get()
        run(4, s, "trace")
        assertEquals(n - 1, DeferrableSurface.n.get())
        assertTrue(ShadowLog.getLogsForTag("DeferrableSurface").any { it.msg.startsWith("Surface terminated") })
    }

    /**
     * A failed future makes kind 4 throw IllegalArgumentException carrying the surface's state and
     * the ExecutionException, leaves n unchanged, and logs the trace passed as the second
     * argument.
     */
    @Test fun kind4FailedFutureThrowsSnapshot() {
        val s = DeferrableSurface()
        s.e.completeExceptionally(IOException())
        val n = DeferrableSurface.n.get()
        val e = assertThrows(IllegalArgumentException::class.java) { run(4, s, "trace") }
        assertTrue(e.message!!.contains("[closed: false, use_count: 0]"))
        assertTrue(e.cause is ExecutionException)
        assertEquals(n, DeferrableSurface.n.get())
        assertTrue(ShadowLog.getLogsForTag("DeferrableSurface").any { it.msg.endsWith("trace") })
    }

    /**
     * Kind 5 removes the observer, kind 6 completes the Completer with the current value, and kind
     * 7 forwards a value only while the AtomicBoolean is true, so 6 is dropped and only 5 is seen.
     */
    @Test fun kinds5to7ObservableState() {
        val seen = ArrayList<Any?>()
        val o = l0_2(AtomicBoolean(true), { seen.add(it) })
        val live = androidx.lifecycle.D_2(m0_2("OPEN"))
        live.observers.add(o)
        run(5, n0_2(live), o)
        assertTrue(live.observers.isEmpty())
        val c = Completer()
        run(6, n0_2(live), c)
        assertEquals("OPEN", c.get())
        run(7, o, m0_2(5))
        o.a.set(false)
        run(7, o, m0_2(6))
        assertEquals(listOf(5), seen)
    }

    /**
     * With no value present, kind 6 fails the Completer with IllegalStateException.
     */
    @Test fun kind6NoValueFails() {
        val c = Completer()
        run(6, n0_2(androidx.lifecycle.D_2()), c)
        val e = assertThrows(ExecutionException::class.java) { c.get() }
        assertTrue(e.cause is IllegalStateException)
    }

    /**
     * Kind 8 succeeds after deleting the persistence directory under filesDir; pointing filesDir
     * at /proc makes the deletion fail and the task fails with J_2.
     */
    @Test fun kind8ClearsPersistence() {
        val dir = File(ctx.filesDir, "k/db").apply { mkdirs() }
        File(dir, "data").writeText("x")
        val t = task(8, FirebaseFirestore(ctx, "db", "k"))
        assertTrue(t.isSuccessful)
        assertFalse(dir.exists())
        val proc = object : ContextWrapper(ctx) { override fun getFilesDir() = File("/proc") }
        assertTrue(task(8, FirebaseFirestore(proc, "status", "self")).exception is J_2)
    }

    @Test fun kind9PassesValue() {
        val v = com.google.firebase.firestore.V_2()
        val seen = ArrayList<Any?>()
        run(9, S_2(S_2.Inner { seen.add(it) }), v)
        assertSame(v, seen[0])
    }

    /**
     * A null second argument throws NullPointerException before anything changes; with the
     * listener, kind 10 removes it from handlers, the queue and the tracker.
     */
    @Test fun kind10Unsubscribes() {
        val l = Any()
        val p = Pending(com.google.firebase.storage.t_2(), hashMapOf<Any?, Any?>(l to 1), ConcurrentLinkedQueue<Any?>(listOf(l)))
        Tracker.instance.items.add(l)
        assertThrows(NullPointerException::class.java) { run(10, p, null) }
        assertTrue(p.handlers.size == 1 && p.queue.size == 1 && l in Tracker.instance.items)
        run(10, p, l)
        assertTrue(p.handlers.isEmpty() && p.queue.isEmpty() && l !in Tracker.instance.items)
    }

    @Test fun kind11RegistersJob() {
        val h = HostActivity()
        val d = Dispatcher2()
        // Kind 11 adds a single registry entry that pairs the dispatcher with the host as owner.
        run(11, h, d)
        assertSame(d, h.registry.single().dispatcher)
        assertSame(h, h.registry.single().owner)
    }

    /**
     * Kind 13 stores the token with the DEFAULT type and kind 12 loads it back with its received
     * time and lifetime. A stored UNKNOWN token with iat 100 and exp 3700 loads with lifetime
     * (3700 − 100) s = 3600000 ms.
     */
    @Test fun kinds12and13StoreAndLoadToken() {
        val h = AppCheckHandler(TokenStorage { prefs() })
        run(13, h, AppCheckToken("abc", 1, 3600000))
        assertEquals("DEFAULT_APP_CHECK_TOKEN", prefs().getString("com.google.firebase.appcheck.TOKEN_TYPE", null))
        assertTrue(task(12, h).isSuccessful)
        val t = h.cachedToken!!
        assertEquals(listOf("abc", 1L, 3600000L), listOf(t.token, t.receivedAt, t.expiresIn))
        val claims = Base64.getUrlEncoder().encodeToString("""{"iat":100,"exp":3700}""".toByteArray())
        prefs().edit().putString("com.google.firebase.appcheck.TOKEN_TYPE", "UNKNOWN_APP_CHECK_TOKEN")
            .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", "h.$claims.s").commit()
        task(12, h)
        assertEquals(3600000L, h.cachedToken!!.expiresIn)
    }

    /**
     * An unrecognised token type still lets kind 12 succeed, but both stored entries are removed
     * and no token is cached.
     */
    @Test fun kind12BadTokenTypeRemovesPair() {
        val h = AppCheckHandler(TokenStorage { prefs() })
        prefs().edit().putString("com.google.firebase.appcheck.TOKEN_TYPE", "BOGUS")
            .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", "x").commit()
        assertTrue(task(12, h).isSuccessful)
        assertTrue(prefs().all.isEmpty())
        assertNull(h.cachedToken)
    }

    /**
     * Kind 15 runs each handler once and empties handlers and d_2.s; when a handler throws, the
     * task fails and d_2.s keeps its entry.
     */
    @Test fun kind15TearsDownAuth() {
        val d = d_2()
        var cancelled = 0
        d.handlers["a"] = Runnable { cancelled++ }
        d_2.s["k"] = 1
        assertTrue(task(15, d).isSuccessful)
        assertTrue(d_2.s.isEmpty() && d.handlers.isEmpty())
        assertEquals(1, cancelled)
        d.handlers["b"] = Runnable { throw IllegalStateException() }
        d_2.s["k"] = 1
        assertTrue(task(15, d).exception is IllegalStateException)
        assertEquals(1, d_2.s.size)
    }

    /**
     * true selects DEBUG and false selects WARN, and each call reports success to the listener
     * with a null result.
     */
    @Test fun kind16SetsLogLevel() {
        val c = Calls()
        run(16, true, c)
        assertEquals(LogLevel.DEBUG, LogSettings.level)
        run(16, false, c)
        assertEquals(LogLevel.WARN, LogSettings.level)
        assertEquals(listOf(null, null), c.got)
    }

    /**
     * A null flag sends NullPointerException to the listener; with a null listener as well the
     * call still returns without throwing.
     */
    @Test fun kind16NullTargetSendsError() {
        val c = Calls()
        run(16, null, c)
        assertTrue(c.got.single() is NullPointerException)
        run(16, null, null)
    }

    @Test fun kind17TerminatesInstances() {
        val fs = FirebaseFirestore(ctx, "(default)", "app")
        j_2.r[fs] = c_2()
        val p = j_2().apply { listeners["l"] = 1 }
        var t: Task<Any?>? = null
        // Run on another thread, kind 17 terminates each registered instance, empties j_2.r and
        // the listener map, and succeeds.
        Thread { t = task(17, p) }.apply { start(); join() }
        assertTrue(t!!.isSuccessful && fs.terminated && j_2.r.isEmpty() && p.listeners.isEmpty())
    }

    /**
     * The channel name is the base name plus the ".m1" suffix; the request encodes the id, the
     * location and 3 widened to a long, and the decoded reply completes the holder's result.
     */
    @Test fun kind18AsksForTile() {
        val engine = Engine()
        val name = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.m1"
        engine.handlers[name] = { G_2.d.encode(listOf("tile")) }
        val h = PigeonHolder(PigeonArgs(n0_2(engine, ".m1"), "t1"), 3)
        val loc = u0_2()
        run(18, h, loc)
        assertEquals(name, engine.sent.single().first)
        assertEquals(listOf("t1", loc, 3L), G_2.d.decode(engine.sent[0].second))
        assertEquals("tile", h.result.get())
    }

    /**
     * Kind 20 sets the state once and notifies then clears the listener; a second result throws
     * IllegalStateException and the first stays.
     */
    @Test fun kind20ProvidesOnce() {
        val p = LazyProvider()
        val seen = ArrayList<Any?>()
        p.listener = ProviderListener { seen.add(it) }
        val r = ProviderResult { 1 }
        run(20, p, r)
        assertSame(r, p.state)
        assertNull(p.listener)
        assertEquals(listOf(r), seen)
        assertThrows(IllegalStateException::class.java) { run(20, p, ProviderResult { 2 }) }
        assertSame(r, p.state)
    }

    /**
     * Before the set exists, results wait in pending and value stays null; get builds the set from
     * them, after which new results go straight into it.
     */
    @Test fun kind21QueuesUntilSetExists() {
        val p = PendingProvider()
        run(21, p, ProviderResult { "a" })
        assertNull(p.value)
        assertEquals(setOf("a"), p.get())
        run(21, p, ProviderResult { "b" })
        assertEquals(setOf("a", "b"), p.value)
        assertTrue(p.pending.isEmpty())
    }

    @Test fun kind23AppliesThreadConfig() {
        val policy = StrictMode.ThreadPolicy.Builder().detectAll().build()
        val seen = ArrayList<Any?>()
        run(23, ThreadConfig(10, policy), Runnable {
            seen.add(Process.getThreadPriority(Process.myTid()))
            seen.add(StrictMode.getThreadPolicy().toString())
        })
        // StrictMode thread policy belongs to the thread, so the test thread is reset to LAX after
        // kind 23 applied the stricter policy.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
        assertEquals(listOf(10, policy.toString()), seen)
    }

    /**
     * Kind 24 completes the future with the callable's value or fails it with the thrown
     * exception.
     */
    @Test fun kind24CompletesFuture() {
        val ok = ResultFuture()
        val bad = ResultFuture()
        run(24, Callable { 42 }, jobs.TaskHolder(ok))
        run(24, Callable { throw IOException() }, jobs.TaskHolder(bad))
        assertEquals(42, ok.get())
        assertTrue(assertThrows(ExecutionException::class.java) { bad.get() }.cause is IOException)
    }

    /**
     * Even when the runnable throws, kind 25 releases one permit and runs the next step before the
     * exception propagates.
     */
    @Test fun kind25ReleasesAfterFailure() {
        var next = 0
        val r = Releasable(Semaphore(0)) { next++ }
        assertThrows(IOException::class.java) { run(25, r, Runnable { throw IOException() }) }
        assertEquals(1, r.semaphore.availablePermits())
        assertEquals(1, next)
    }

    /**
     * Kind 26 delivers a Payload, the ExecutionException of a failed future, and a
     * ClassCastException when the value is not a Payload.
     */
    @Test fun kind26DeliversPayloadOrError() {
        val c = Calls()
        val p = Payload()
        run(26, ResultFuture().apply { complete(p) }, c)
        run(26, ResultFuture().apply { fail(IOException()) }, c)
        run(26, ResultFuture().apply { complete("x") }, c)
        assertSame(p, c.got[0])
        assertTrue(c.got[1] is ExecutionException)
        assertTrue(c.got[2] is ClassCastException)
    }

    /**
     * Deleting a registered app succeeds; a second delete of the same name fails with
     * IllegalStateException.
     */
    @Test fun kind27DeletesApp() {
        AppInstance.register(AppInstance("a", ctx))
        assertTrue(task(27, "a").isSuccessful)
        assertTrue(task(27, "a").exception is IllegalStateException)
    }

    /**
     * Kind 28 invokes the handler once and fails the task with whatever the handler throws.
     */
    @Test fun kind28ResetsHandler() {
        var n = 0
        assertTrue(task(28, plugins.PluginHandler { n++ }).isSuccessful)
        assertEquals(1, n)
        assertTrue(task(28, plugins.PluginHandler { throw IOException() }).exception is IOException)
    }
}
