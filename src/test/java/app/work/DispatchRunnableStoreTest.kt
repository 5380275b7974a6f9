package app.work

import android.database.sqlite.SQLiteDatabase
import base.StoreHandle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import local.GarbageCollector
import local.GcParams
import local.GcScheduler
import local.IndexFiller
import local.LocalDatabase
import migration.MigrationTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import remote.RemoteBackend
import support.Mapper
import support.WorkQueue
import sync.TaskBinding
import sync.TransactionContext
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableStoreTest {
    private val q = WorkQueue()
    private val d = LocalDatabase(SQLiteDatabase.create(null)).apply {
        for (k in listOf("d1", "d2", "d3", "d4")) execute("INSERT INTO documents VALUES (?, ?)", k, "v$k")
        for (m in listOf("alice 1 d1 a1", "alice 1 d2 a2", "alice 2 d2 a3", "bob 3 d3 b1"))
            execute("INSERT INTO mutation_queues VALUES (?, ?, ?, ?)", *m.split(" ").toTypedArray())
    }

    private fun rows(sql: String): List<String> = d.query(sql).openCursor().use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(" ") { c.getString(it) } else null }
            .toList()
    }

    private fun transact(f: Mapper<TransactionContext, Task<Any?>>): Pair<RemoteBackend, Task<Any?>> {
        val backend = RemoteBackend().apply { docs["b"] = 1 }
        val b = TaskBinding(StoreHandle(backend), f, q)
        DispatchRunnable(b, 2).run()
        CompletableFuture.runAsync({}, q.executor).get()
        return backend to b.result.task
    }

    @Test
    fun kind2CommitsWritesAndDeliversResult() {
        val (backend, t) = transact { tx -> tx.set("a", tx.get("b")); Tasks.forResult("ok") }
        assertEquals("ok", t.result)
        assertEquals(mapOf("b" to 1, "a" to 1), backend.docs)
    }

    @Test
    fun kind2FailingFunctionCommitsNothing() {
        val (backend, t) = transact { tx -> tx.set("a", 2); Tasks.forException(IllegalStateException("x")) }
        assertEquals("x", t.exception!!.message)
        assertEquals(mapOf("b" to 1), backend.docs)
    }

    @Test
    fun kind5BackfillsIndexAndReschedules() {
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
        d.execute("INSERT INTO overlays VALUES (?, ?, ?)", "alice", "d4", "x")
        val s = GcScheduler(GarbageCollector(d), GcParams(0), q)
        DispatchRunnable(s, 6).run()
        assertEquals(listOf("d1", "d2", "d3"), rows("SELECT doc_key FROM documents ORDER BY doc_key"))
        assertEquals(listOf<String>(), rows("SELECT * FROM overlays"))
        assertTrue(s.started)
        assertTrue(s.future!!.getDelay(MILLISECONDS) in 1..GcParams.initialDelay)
        s.future!!.cancel(false)
    }

    private fun migrate(vararg markers: String) {
        for (m in markers) d.execute("INSERT INTO data_migrations VALUES (?)", m)
        DispatchRunnable(MigrationTask(d), 7).run()
        assertEquals(listOf("OTHER"), rows("SELECT * FROM data_migrations"))
    }

    @Test
    fun kind7RebuildsOverlaysAndDropsMarker() {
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
