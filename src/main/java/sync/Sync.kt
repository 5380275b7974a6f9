/*
 * Binds a mutation queue to a completion source, and runs transactions that buffer writes until
 * commit. CompletionHandler settles the binding from another task's outcome, committing the
 * buffered writes first on success.
 */
package sync

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.CancellationException
import java.util.concurrent.Semaphore
import recording.SetupRetry
import remote.RemoteBackend

open class TaskBinding(
    @JvmField var store: Any? = null,
    @JvmField var function: Any? = null,
    @JvmField var queue: Any? = null
) {
    @JvmField val result = TaskCompletionSource<Any?>()

    open fun allItems(): List<Batch> = emptyList()
}

class Batch(@JvmField val writes: MutableMap<Any?, Any?> = LinkedHashMap()) {
    fun keys(): Collection<Any?> = writes.keys
}

class TransactionContext(@JvmField val backend: RemoteBackend) {
    private val writes = HashMap<Any?, Any?>()

    /**
     * Reads go straight to the backend, so a value set in this transaction isn't visible to get
     * before commit.
     */
    fun get(key: Any?): Any? = backend.get(key)

    fun set(key: Any?, value: Any?) {
        writes[key] = value
    }

    /**
     * Sends all buffered writes in one synchronized backend call. A key set twice keeps its last
     * value.
     */
    fun commit() = backend.commit(writes)
}

class CompletionHandler(
    private val kind: Int,
    private val binding: TaskBinding,
    private val tx: TransactionContext
) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            0 -> if (task.isSuccessful) {
                tx.commit()
                binding.result.setResult(task.result)
            } else {
                // A failed task with no exception is reported as a CancellationException.
                binding.result.setException(task.exception ?: CancellationException())
            }
        }
    }
}

class Releasable(@JvmField val semaphore: Semaphore, private val next: Runnable) {
    fun scheduleNext() {
        next.run()
    }
}

enum class ConnectivityState { UNKNOWN, ONLINE, OFFLINE }

class MultiTask(
    private val retry: SetupRetry,
    private val source: Any?,
    private val settings: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // Kind 12 reruns video setup with the captured source and settings. Other kinds do
            // nothing.
            12 -> retry.recorder.setupVideo(source, settings)
        }
    }
}
