/*
 * Keeps documents, per-user mutation queues, index entries and overlays in SQLite, and creates any
 * missing tables when the database is wrapped. Queries bind their arguments as strings when a
 * cursor opens, while writes bind typed values to compiled statements. OverlayRebuilder layers
 * queued batches over stored documents and writes the merged view to both the overlay and index
 * stores.
 */
package local

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import auth.UserId
import sync.Batch
import sync.TaskBinding
import java.util.concurrent.ScheduledFuture
import java.util.function.Consumer
import java.util.function.Supplier

class LocalDatabase(@JvmField val db: SQLiteDatabase) {
    @JvmField val documents = DocumentStore(this)

    init {
        for (t in arrayOf(
            "data_migrations (migration_name TEXT PRIMARY KEY)",
            "mutation_queues (uid TEXT NOT NULL, batch_id INTEGER, doc_key TEXT, contents TEXT)",
            "documents (doc_key TEXT PRIMARY KEY, contents TEXT)",
            "index_entries (uid TEXT, doc_key TEXT, contents TEXT, PRIMARY KEY (uid, doc_key))",
            "overlays (uid TEXT, doc_key TEXT, contents TEXT, PRIMARY KEY (uid, doc_key))"
        )) db.execSQL("CREATE TABLE IF NOT EXISTS $t")
    }

    /**
     * A throw from op skips setTransactionSuccessful. endTransaction then rolls back every write
     * op made, and the exception propagates.
     */
    fun <T> runTask(label: String, op: Supplier<T>): T {
        db.beginTransaction()
        try {
            val r = op.get()
            db.setTransactionSuccessful()
            return r
        } finally {
            db.endTransaction()
        }
    }

    fun query(sql: String, vararg args: Any?) = Query(db, sql, args)

    /**
     * Binds the arguments to placeholders 1 to n according to their runtime type, and returns how
     * many rows changed.
     */
    fun execute(sql: String, vararg args: Any?): Int = db.compileStatement(sql).use { s ->
        args.forEachIndexed { i, a -> DatabaseUtils.bindObjectToProgram(s, i + 1, a) }
        s.executeUpdateDelete()
    }

    fun queueFor(u: UserId, index: UserStore): TaskBinding = MutationQueue(this, u.uid)

    fun indexFor(u: UserId) = UserStore(this, "index_entries", u.uid)

    fun overlaysFor(u: UserId) = UserStore(this, "overlays", u.uid)
}

class Query(private val db: SQLiteDatabase, private val sql: String, private val args: Array<out Any?>) {
    /**
     * Each non-null argument is passed in its toString form, so 7 binds as "7".
     */
    fun openCursor(): Cursor = db.rawQuery(sql, Array(args.size) { args[it]?.toString() })

    fun forEachRow(c: Consumer<Cursor>) = openCursor().use { while (it.moveToNext()) c.accept(it) }
}

class DocumentStore(private val db: LocalDatabase) {
    /**
     * Runs one query per key. A key with no row maps to null, so the map has exactly one entry per
     * key.
     */
    fun getAll(keys: Set<Any?>): Map<Any?, Any?> = keys.associateWith { k ->
        db.query("SELECT contents FROM documents WHERE doc_key = ?", k).openCursor()
            .use { if (it.moveToNext()) it.getString(0) else null }
    }
}

class UserStore(private val db: LocalDatabase, private val table: String, private val uid: String) {
    /**
     * A second put for the same uid and key replaces the first row.
     */
    fun put(key: Any?, value: Any?) = db.execute("INSERT OR REPLACE INTO $table VALUES (?, ?, ?)", uid, key, value)
}

class MutationQueue(private val db: LocalDatabase, private val uid: String) : TaskBinding() {
    /**
     * Rows are ordered by batch_id then rowid and grouped in an insertion-ordered map. This gives
     * batches in ascending id with their writes in insert order: rows (2,a), (1,b), (2,c) yield
     * [{b}, {a,c}].
     */
    override fun allItems(): List<Batch> {
        val batches = LinkedHashMap<Int, Batch>()
        db.query(
            "SELECT batch_id, doc_key, contents FROM mutation_queues WHERE uid = ? ORDER BY batch_id, rowid", uid
        ).forEachRow { batches.getOrPut(it.getInt(0)) { Batch() }.writes[it.getString(1)] = it.getString(2) }
        return batches.values.toList()
    }
}

class FlagSetter(private val flag: Array<Boolean>, private val kind: Int) : Consumer<Cursor> {
    override fun accept(c: Cursor) {
        when (kind) {
            // Lets a row callback report a BUILD_OVERLAYS match through the one-element array.
            // Other kinds ignore the row.
            1 -> if (c.getString(0) == "BUILD_OVERLAYS") flag[0] = true
        }
    }
}

class OverlayRebuilder(
    @JvmField val docs: DocumentStore,
    @JvmField val queue: TaskBinding,
    @JvmField val overlays: UserStore,
    @JvmField val index: UserStore
) {
    /**
     * Later batches win, but only for keys already found. For example, found {a:1} with batches
     * [{a:2,b:3}, {a:4}] writes a=4 and never writes b.
     */
    fun recalculate(found: Map<Any?, Any?>) {
        val view = HashMap(found)
        for (b in queue.allItems()) view.putAll(b.writes.filterKeys { it in found })
        for ((k, v) in view) {
            overlays.put(k, v)
            index.put(k, v)
        }
    }
}

class IndexFiller(@JvmField val persistence: LocalDatabase) {
    fun backfill(): Int = persistence.execute(
        "INSERT INTO index_entries SELECT ?, doc_key, contents FROM documents" +
            " WHERE doc_key NOT IN (SELECT doc_key FROM index_entries WHERE uid = ?)", "", ""
    )

    companion object {
        const val scheduleDelay = 60_000L
    }
}

class GarbageCollector(@JvmField val persistence: LocalDatabase) {
    fun collect(p: GcParams): Int {
        // With fewer than minDocuments stored documents, nothing is deleted and 0 is returned.
        if (DatabaseUtils.queryNumEntries(persistence.db, "documents") < p.minDocuments) return 0
        // Returns the total rows deleted from the three tables. Any key that a queued mutation
        // still references is kept.
        return arrayOf("documents", "index_entries", "overlays").sumOf {
            persistence.execute("DELETE FROM $it WHERE doc_key NOT IN (SELECT doc_key FROM mutation_queues)")
        }
    }
}

class GcParams(@JvmField val minDocuments: Int) {
    companion object {
        const val initialDelay = 60_000L
    }
}

class GcScheduler(@JvmField val collector: Any?, @JvmField val params: Any?, @JvmField val queue: Any?) {
    @JvmField var started = false
    @JvmField var future: ScheduledFuture<*>? = null
}
