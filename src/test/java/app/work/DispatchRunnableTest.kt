/*
 * Exercises DispatchRunnable, which takes a payload and an integer kind and, when run, performs an
 * action chosen by that kind on the payload; each test builds a payload for one kind, runs it and
 * checks the side effects. The private helpers hold repeated setups: run builds and runs a
 * dispatcher in one call, warned scans Robolectric's captured log, and session, emoji, resumes,
 * stops, retried and drained return what one kind produced. The counter n and the fixtures q and d
 * are instance fields, so each test starts fresh because JUnit creates a new instance per test
 * method.
 */
package app.work

import actions.ActionOwner
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.util.Log
import android.widget.Toast
import androidx.camera.video.internal.compat.quirk.DeactivateEncoderSurfaceBeforeStopEncoderQuirk
import base.Holder
import base.SessionController
import base.SessionNode
import base.StoreHandle
import capture.CaptureResource
import capture.PendingState
import capture.RegistryMap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import concurrent.Completer
import emoji.FontInfo
import emoji.FontMetadataLoader
import emoji.LoadCallback
import emojimeta.MetadataRepository
import engine.SerialQueue
import engine.Ticker
import engine.Worker
import engine.WorkerRef
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.time.Duration
import java.util.ArrayDeque
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit.MILLISECONDS
import layout.LayoutState
import local.GarbageCollector
import local.GcParams
import local.GcScheduler
import local.IndexFiller
import local.LocalDatabase
import migration.MigrationTask
import operations.Operation
import operations.OperationExecutor
import operations.RetryHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import quirks.QuirkRegistry
import recording.PendingRecording
import recording.RecorderCore
import recording.SetupRetry
import recording.SignalHolder
import remote.OnlineStateTracker
import remote.RemoteBackend
import remote.RemoteStream
import remote.StreamRef
import remote.StreamState
import scheduler.TaskQueue
import status.StatusFlags
import support.Mapper
import support.TimerKind
import support.WorkQueue
import sync.ConnectivityState
import sync.TaskBinding
import sync.TransactionContext
import targets.ActionTarget
import tasks.QueuedItem
import video.StopRequest

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Counter bumped by callbacks under test; assertions on it prove how many times a callback
     * ran, and it is not reset between helper calls within one test.
     */
    private var n = 0

    private fun run(payload: Any, kind: Int) = DispatchRunnable(payload, kind).run()

    /**
     * True only when a WARN entry has exactly this message, so a trailing newline in the expected
     * text must match too.
     */
    private fun warned(msg: String) = ShadowLog.getLogs().any { it.type == Log.WARN && it.msg == msg }

    /**
     * Kind 3 reaches the controller through OwnerRef, Holder and SessionNode; the controller is
     * returned so callers can read stopping, which flips only when closed is false.
     */
    private fun session(closed: Boolean) =
        SessionController().also { it.closed = closed; run(OwnerRef(Holder(null, SessionNode(it))), 3) }

    /**
     * A null byte array deletes the temp file so opening it fails; otherwise the bytes become the
     * font file. Returns the repository on success or the failure message, whichever callback
     * fired.
     */
    private fun emoji(code: Int, bytes: ByteArray?): Any? {
        val f = File.createTempFile("emoji", ".ttf").apply { if (bytes == null) delete() else writeBytes(bytes) }
        var got: Any? = null
        val l = FontMetadataLoader(app) { FontInfo(code, Uri.fromFile(f)) }
        l.callback = object : LoadCallback {
            override fun onLoaded(r: MetadataRepository) { got = r }
            override fun onFailed(e: Throwable) { got = e.message }
        }
        run(l, 9)
        // The callback is cleared after either outcome, so it cannot fire twice.
        assertNull(l.callback)
        return got
    }

    /**
     * Runs kind 10 with a pending marker, which is cleared either way. Because n is not reset
     * between calls, kind10 expecting [1, 1] means the unfinished worker ran once and the finished
     * one did not run.
     */
    private fun resumes(finished: Boolean): Int {
        val q = SerialQueue(app.mainExecutor)
        q.container = Worker(q) { n++ }.also { (it.first as StatusFlags).finished = finished }
        q.pending = "p"
        run(q, 10)
        assertNull(q.pending)
        return n
    }

    private fun registry() = RegistryMap().apply { put("a", mutableListOf(1, 2)); put("b", mutableListOf(3)) }

    /**
     * Installs a global QuirkRegistry with the given quirks before kind 24 runs; stopped reports
     * whether the recorder stopped, which kind24NoQuirk shows depends on the quirk being present.
     */
    private fun stops(vararg quirks: Any): Boolean {
        QuirkRegistry.instance = QuirkRegistry(quirks.toList())
        val r = RecorderCore(Runnable::run) { _, _ -> }
        run(StopRequest(r), 24)
        return r.stopped
    }

    /**
     * The recorder's setup callback records its two arguments; a retry that is not cancelled
     * passes "src" and "set", and the attempt number 2 appears in the logged warning.
     */
    private fun retried(cancelled: Boolean): List<Any?> {
        val calls = ArrayList<Any?>()
        val r = SetupRetry(RecorderCore(Runnable::run) { s, t -> calls.addAll(listOf(s, t)) }, "src", "set", 2)
        r.cancelled = cancelled
        run(RetryHolder(r), 25)
        return calls
    }

    /**
     * Queues three items that log their letter, and the item matching stopAt also sets current.
     * The result "abc 0" means the whole queue drained; "ab 1" means draining stopped once b set
     * current, leaving c queued.
     */
    private fun drained(stopAt: Char): String {
        val q = TaskQueue()
        val log = StringBuilder()
        "abc".forEach { c -> q.pending.add(QueuedItem { log.append(c); if (c == stopAt) q.current = c }) }
        run(q, 28)
        return "$log ${q.pending.size}"
    }

    /**
     * Building with an Operation instead of a kind yields kind 17. Both runs call the executor, so
     * n is 2, and the final run, which has no operation, leaves seen null.
     */
    @Test fun constructorAndKind17() {
        var seen: Operation? = Operation()
        val e = OperationExecutor { seen = it; n++ }
        val r = DispatchRunnable(e, Operation())
        r.run()
        run(e, 17)
        assertEquals(listOf(17, 2, null), listOf(r.kind, n, seen))
    }

    /**
     * The first enqueue is sent at once and the second waits for the 100 ms delay; after the
     * looper advances, nothing is scheduled or pending, so running kind 0 directly sends nothing
     * more.
     */
    @Test fun kind0() {
        val sent = ArrayList<Any>()
        val d = ScheduledDispatcher(100) { sent += it }
        d.enqueue("r0")
        d.enqueue("r1")
        assertEquals(listOf("r0"), sent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf(listOf("r0", "r1"), null, null), listOf(sent, d.scheduled, d.pending))
        run(d, 0)
        assertEquals(2, sent.size)
    }

    @Test fun kind1() { run(DeferredAction { n++ }, 1); assertEquals(1, n) }

    @Test fun kind3() = assertTrue(session(false).stopping)

    @Test fun kind3Closed() = assertFalse(session(true).stopping)

    /**
     * The exception is captured inside the thread because an assertion failing there would not
     * fail the test.
     */
    @Test fun kind3OffThread() {
        var e: Throwable? = null
        Thread { e = runCatching { session(false) }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(e is IllegalStateException)
    }

    @Test fun kind4() {
        run(Holder(null, Toast.makeText(app, "hi", 0)), 4)
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
    }

    @Test fun kind8() {
        // The runnable reads its own thread's priority, so kind 8 is shown to raise the priority
        // of the thread it runs on; a separate thread keeps the test thread unchanged.
        Thread { run(Runnable { n = Process.getThreadPriority(Process.myTid()) }, 8) }.apply { start(); join() }
        assertEquals(Process.THREAD_PRIORITY_URGENT_DISPLAY, n)
    }

    @Test fun kind9() {
        val r = emoji(0, ByteBuffer.allocate(12).putInt(1).putInt(1).putInt(0x1F600).array()) as MetadataRepository
        assertEquals(0x1F600, r.metadata.codepoints.single())
        assertNotNull(r.typeface)
    }

    /**
     * A nonzero result code fails with that code in the message; a missing file fails to open.
     */
    @Test fun kind9Failures() {
        assertEquals("fetchFonts result is not OK. (1)", emoji(1, ByteArray(0)))
        assertEquals("Unable to open file.", emoji(0, null))
    }

    @Test fun kind10() = assertEquals(listOf(1, 1), listOf(resumes(false), resumes(true)))

    @Test fun kind11() { run(Ticker { n++ }, 11); assertEquals(1, n) }

    /**
     * Kind 12 only posts the worker to the main executor, so n stays 0 until the main looper
     * idles.
     */
    @Test fun kind12() {
        run(WorkerRef(Worker(SerialQueue(app.mainExecutor)) { n++ }), 12)
        assertEquals(0, n)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, n)
    }

    /**
     * The first run opens the stream and creates its idle timer; the second run keeps the same
     * timer, the callback ran both times, and closing the stream cancels the timer.
     */
    @Test fun kind13() {
        val s = RemoteStream(WorkQueue(), TimerKind.GARBAGE_COLLECTION) { n++ }
        run(StreamRef(s), 13)
        val t = s.idleTimer!!
        run(StreamRef(s), 13)
        assertEquals(listOf(StreamState.Open, 2, t), listOf(s.state, n, s.idleTimer))
        s.close()
        assertTrue(t.isCancelled)
    }

    /**
     * On timeout kind 14 clears timeoutTask, reports OFFLINE and logs the warning; once the state
     * is ONLINE, running it again throws IllegalStateException.
     */
    @Test fun kind14() {
        val seen = ArrayList<Any>()
        val t = OnlineStateTracker { seen += it }
        t.timeoutTask = WorkQueue().schedule(TimerKind.GARBAGE_COLLECTION, 0) {}
        run(t, 14)
        assertEquals(listOf(null, listOf(ConnectivityState.OFFLINE)), listOf(t.timeoutTask, seen))
        assertTrue(warned("Backend didn't respond within 10 seconds\n"))
        t.setState(ConnectivityState.ONLINE)
        assertThrows(IllegalStateException::class.java) { run(t, 14) }
    }

    /**
     * A checked exception is wrapped in RuntimeException with the original as cause; an
     * OutOfMemoryError is rethrown as an OutOfMemoryError whose cause is the original.
     */
    @Test fun kind15() {
        val e = IOException("x")
        assertSame(e, assertThrows(RuntimeException::class.java) { run(e, 15) }.cause)
        val o = OutOfMemoryError()
        assertSame(o, assertThrows(OutOfMemoryError::class.java) { run(o, 15) }.cause)
    }

    @Test fun kind16() {
        val q = WorkQueue()
        val h = TaskHolder(Runnable { n++ }, q.schedule(TimerKind.INDEX_BACKFILL, 0) {}, q)
        // The dispatcher is scheduled on the same queue as the held task, and get() blocks until
        // it has run the runnable and cleared second.
        q.schedule(TimerKind.INDEX_BACKFILL, 0, DispatchRunnable(h, 16)).get()
        assertEquals(listOf(1, null), listOf(n, h.second))
    }

    @Test fun kind18() { run(CaptureResource { n++ }, 18); assertEquals(1, n) }

    @Test fun kind19() {
        val s = PendingState { n++ }
        run(s, 19)
        assertTrue(s.ready && n == 1)
    }

    /**
     * Kinds 20 and 22 reach the registry through different holders, and both empty every list
     * while keeping its key.
     */
    @Test fun kind20And22() {
        val a = registry()
        val b = registry()
        run(TaskHolder(third = a), 20)
        run(Holder(b), 22)
        assertEquals(mapOf<Any, Any>("a" to listOf<Any?>(), "b" to listOf<Any?>()), a)
        assertEquals(a, b)
    }

    @Test fun kind21() {
        val l = LayoutState { n++ }
        run(l, 21)
        assertTrue(!l.dirty && n == 1)
    }

    @Test fun kind23() {
        var got: Any? = null
        // got is 1 because the target receives the owner's supplier, which increments n once when
        // read.
        run(ActionOwner(ActionTarget { got = it.get() }) { ++n }, 23)
        assertEquals(listOf(1, 1), listOf(got, n))
    }

    @Test fun kind24() {
        assertTrue(stops(DeactivateEncoderSurfaceBeforeStopEncoderQuirk()))
        assertTrue(warned("The source didn't become non-streaming before timeout. Waited 1000ms"))
    }

    @Test fun kind24NoQuirk() = assertFalse(stops())

    @Test fun kind25() {
        assertEquals(listOf("src", "set"), retried(false))
        assertTrue(warned("Retry setupVideo #2"))
    }

    @Test fun kind25Cancelled() = assertEquals(listOf<Any?>(), retried(true))

    @Test fun kind26() { run(PendingRecording { n++ }, 26); assertEquals(1, n) }

    @Test fun kind27() {
        val c = Completer()
        run(SignalHolder(c), 27)
        assertTrue(c.isDone && c.get() == null)
    }

    @Test fun kind28() = assertEquals("abc 0", drained('-'))

    @Test fun kind28Current() = assertEquals("ab 1", drained('b'))

    /**
     * An unlisted kind, here 99, writes each deque item followed by the separator, giving "a,b,",
     * under the key.
     */
    @Test fun otherKind() {
        val p = app.getSharedPreferences("q", 0)
        run(Holder(ArrayDeque(listOf("a", "b")), p, "k", ","), 99)
        assertEquals("a,b,", p.getString("k", null))
    }

    /**
     * Each mutation row's four space-separated values fill the four columns; d4 is the only
     * document no mutation row names.
     */
    private val q = WorkQueue()
    private val d = LocalDatabase(SQLiteDatabase.create(null)).apply {
        for (k in listOf("d1", "d2", "d3", "d4")) execute("INSERT INTO documents VALUES (?, ?)", k, "v$k")
        for (m in listOf("alice 1 d1 a1", "alice 1 d2 a2", "alice 2 d2 a3", "bob 3 d3 b1"))
            execute("INSERT INTO mutation_queues VALUES (?, ?, ?, ?)", *m.split(" ").toTypedArray())
    }

    /**
     * Joins each row's columns with spaces so results compare as plain strings.
     */
    private fun rows(sql: String): List<String> = d.query(sql).openCursor().use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(" ") { c.getString(it) } else null }
            .toList()
    }

    /**
     * Runs kind 2 against a backend holding b=1, then blocks on an empty task submitted to q's
     * executor so the result is settled before it is read.
     */
    private fun transact(f: Mapper<TransactionContext, Task<Any?>>): Pair<RemoteBackend, Task<Any?>> {
        val backend = RemoteBackend().apply { docs["b"] = 1 }
        val b = TaskBinding(StoreHandle(backend), f, q)
        DispatchRunnable(b, 2).run()
        CompletableFuture.runAsync({}, q.executor).get()
        return backend to b.result.task
    }

    @Test
    fun kind2CommitsWritesAndDeliversResult() {
        // The function reads b (1) and writes it to a, so the committed documents become b=1 and
        // a=1.
        val (backend, t) = transact { tx -> tx.set("a", tx.get("b")); Tasks.forResult("ok") }
        assertEquals("ok", t.result)
        assertEquals(mapOf("b" to 1, "a" to 1), backend.docs)
    }

    @Test
    fun kind2FailingFunctionCommitsNothing() {
        // The write to a is discarded because the function's task failed, and the failure message
        // reaches the result task.
        val (backend, t) = transact { tx -> tx.set("a", 2); Tasks.forException(IllegalStateException("x")) }
        assertEquals("x", t.exception!!.message)
        assertEquals(mapOf("b" to 1), backend.docs)
    }

    @Test
    fun kind5BackfillsIndexAndReschedules() {
        // d1 is already indexed, so the backfill writes the other three documents, matching the
        // logged count of 3, then schedules its next run within scheduleDelay; the test cancels
        // that future.
        d.execute("INSERT INTO index_entries VALUES (?, ?, ?)", "", "d1", "vd1")
        val h = TaskHolder(null, q, IndexFiller(d))
        DispatchRunnable(h, 5).run()
        assertEquals(listOf("d1", "d2", "d3", "d4"), rows("SELECT doc_key FROM index_entries ORDER BY doc_key"))
        assertTrue(ShadowLog.getLogsForTag("IndexBackfiller").any { it.msg == "Documents written: 3" })
        val f = h.first as ScheduledFuture<*>
        assertTrue(f.getDelay(MILLISECONDS) in 1..IndexFiller.scheduleDelay)
        f.cancel(false)
    }

    @Test
    fun kind6CollectsGarbageAndReschedules() {
        // With GcParams(0) the collector removes d4 and its overlay, keeps d1–d3, marks the
        // scheduler started and schedules the next run within initialDelay.
        d.execute("INSERT INTO overlays VALUES (?, ?, ?)", "alice", "d4", "x")
        val s = GcScheduler(GarbageCollector(d), GcParams(0), q)
        DispatchRunnable(s, 6).run()
        assertEquals(listOf("d1", "d2", "d3"), rows("SELECT doc_key FROM documents ORDER BY doc_key"))
        assertEquals(listOf<String>(), rows("SELECT * FROM overlays"))
        assertTrue(s.started)
        assertTrue(s.future!!.getDelay(MILLISECONDS) in 1..GcParams.initialDelay)
        s.future!!.cancel(false)
    }

    /**
     * After kind 7 only the OTHER marker remains, so BUILD_OVERLAYS is consumed and unrelated
     * markers stay.
     */
    private fun migrate(vararg markers: String) {
        for (m in markers) d.execute("INSERT INTO data_migrations VALUES (?)", m)
        DispatchRunnable(MigrationTask(d), 7).run()
        assertEquals(listOf("OTHER"), rows("SELECT * FROM data_migrations"))
    }

    @Test
    fun kind7RebuildsOverlaysAndDropsMarker() {
        // One overlay per user and document: alice's d2 takes a3 from batch 2, not a2 from batch
        // 1.
        migrate("BUILD_OVERLAYS", "OTHER")
        assertEquals(
            listOf("alice d1 a1", "alice d2 a3", "bob d3 b1"),
            rows("SELECT * FROM overlays ORDER BY uid, doc_key")
        )
    }

    @Test
    fun kind7WithoutMarkerChangesNothing() {
        migrate("OTHER")
        assertEquals(listOf<String>(), rows("SELECT * FROM overlays"))
    }
}
