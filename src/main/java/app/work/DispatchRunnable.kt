/*
 * Runs one of many small deferred jobs, chosen by the kind code given at construction, with the
 * payload cast to whatever type that kind expects. Each branch of run unpacks its payload and
 * calls into it. Some branches hand over or rerun queued work, some run one pass and then
 * reschedule themselves on a work queue, and others only log, set a flag, close a resource or
 * rethrow. Kind 9 calls buildEmojiMetadata, which loads a font and reports the result to the
 * loader's callback. A payload whose type does not match its kind fails with a ClassCastException
 * when run.
 */
package app.work

import actions.ActionOwner
import auth.UserId
import base.Holder
import base.SessionNode
import base.StoreHandle
import capture.CaptureResource
import capture.PendingState
import capture.RegistryMap
import checks.Checks
import emoji.FontMetadataLoader
import emojimeta.MetadataRepository
import engine.SerialQueue
import engine.Ticker
import engine.WorkerRef
import fonts.TypefaceLoader
import layout.LayoutState
import loading.LoaderCallback
import local.FlagSetter
import local.GarbageCollector
import local.GcParams
import local.GcScheduler
import local.IndexFiller
import local.LocalDatabase
import local.OverlayRebuilder
import logging.CameraLog
import migration.MigrationTask
import operations.Operation
import operations.OperationExecutor
import operations.RetryHolder
import parsing.MetadataParser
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
import remote.StreamTask
import scheduler.TaskQueue
import status.StatusFlags
import support.DebugLog
import support.Mapper
import support.TimerKind
import support.WorkQueue
import sync.CompletionHandler
import sync.ConnectivityState
import sync.MultiTask
import sync.TaskBinding
import sync.TransactionContext
import targets.ActionTarget
import tasks.QueuedItem
import threads.QueuedTask
import threads.ThreadChecks
import video.StopRequest

import android.content.SharedPreferences
import android.os.Trace
import android.provider.FontsContract
import android.widget.Toast

import androidx.camera.video.internal.compat.quirk.DeactivateEncoderSurfaceBeforeStopEncoderQuirk

import com.google.android.gms.tasks.Task

import java.util.ArrayDeque
import java.util.concurrent.ScheduledFuture

class DispatchRunnable(
    @JvmField val payload: Any,
    @JvmField val kind: Int,
) : Runnable {

    /**
     * Builds a kind 17 runnable around the executor, so running it calls execute(null) on that
     * executor. The operation argument is not stored.
     */
    constructor(task: OperationExecutor, unused: Operation) : this(task, 17)

    override fun run() {
        when (kind) {
            0 -> {
                // Clears the scheduled marker and hands over a request that was queued meanwhile
                val dispatcher = payload as ScheduledDispatcher
                // The marker reset and the handover of pending happen under one lock, so a request
                // queued while the scheduled job was firing is either taken here or sees a null
                // marker.
                synchronized(dispatcher.lock) {
                    dispatcher.scheduled = null
                    if (dispatcher.pending != null) {
                        val request = dispatcher.pending
                        // Pending is cleared before dispatch, so the same request cannot be handed
                        // over twice.
                        dispatcher.pending = null
                        dispatcher.dispatch(request!!)
                    }
                }
            }

            1 -> {
                (payload as DeferredAction).perform()
            }

            2 -> {
                val binding = payload as TaskBinding
                val store = binding.store as StoreHandle
                val backend = store.backend as RemoteBackend
                val transaction = TransactionContext(backend)
                @Suppress("UNCHECKED_CAST")
                val call = (binding.function as Mapper<TransactionContext, Task<Any?>>).apply(transaction)

                // The completion handler runs on the binding's work queue executor, not on the
                // thread that started the call.
                call.addOnCompleteListener(
                    (binding.queue as WorkQueue).executor,
                    CompletionHandler(0, binding, transaction)
                )
            }

            3 -> {
                val holder = (payload as OwnerRef).holder as Holder
                val node = holder.second as SessionNode?
                node?.let {
                    val controller = it.controller
                    // The thread check runs before the controller's flags are read or written.
                    ThreadChecks.verifyThread()
                    // Stopping is set only on a controller that is neither closed nor already
                    // stopping, so repeated runs change nothing.
                    if (!controller.closed && !controller.stopping) {
                        controller.stopping = true
                    }
                }
            }

            4 -> {
                val container = payload as Container
                (container.second as Toast?)?.show()
            }

            5 -> {
                // Runs one backfill pass, then reschedules itself
                val holder = payload as TaskHolder
                val indexWriter = holder.third as IndexFiller
                // The pass runs as a named persistence task, and its result is the count logged on
                // the next line.
                val written = indexWriter.persistence.runTask(
                    "Backfill Indexes",
                    BoundCall(indexWriter, 4)
                )
                DebugLog.write("IndexBackfiller", "Documents written: %s", written)
                val delay = IndexFiller.scheduleDelay
                val type = TimerKind.INDEX_BACKFILL
                val runnable = DispatchRunnable(holder, kind = 5)
                // Schedules a new kind 5 runnable on the same holder and stores the returned
                // handle in holder.first, replacing the handle of the run that just finished.
                holder.first = (holder.second as WorkQueue).schedule(type, delay, runnable)
            }

            6 -> {
                // Runs a garbage collection pass, then reschedules itself
                val scheduler = payload as GcScheduler
                val collector = scheduler.collector as GarbageCollector
                val result = collector.persistence.runTask(
                    "Collect garbage",
                    BoundFunction(5, collector, scheduler.params as GcParams)
                )
                // Started is set only after the collection pass returns, so a pass that throws
                // leaves it unchanged and schedules no next run.
                scheduler.started = true
                val nextDelay = GcParams.initialDelay
                val nextTask = DispatchRunnable(scheduler, kind = 6)
                val nextResult = (scheduler.queue as WorkQueue).schedule(
                    TimerKind.GARBAGE_COLLECTION, nextDelay, nextTask
                )
                // The future of the next run replaces the stored one, so the scheduler always
                // holds the most recently scheduled pass.
                scheduler.future = nextResult
            }

            7 -> {
                // Rebuilds overlays for every user with queued mutations, then drops the migration marker
                val task = payload as MigrationTask

                // A one-element array lets the row callback set a flag that this code reads
                // afterwards, and the rebuild runs only if flag[0] ends up true.
                val flag = arrayOf(false)
                val db = task.database as LocalDatabase
                db.query("SELECT migration_name FROM data_migrations").forEachRow(FlagSetter(flag, 1))
                if (flag[0]) {
                    // A set removes duplicate uids, so each user's overlays are rebuilt once even
                    // if that user has several queue rows.
                    val uids = HashSet<String>()
                    db.query("SELECT DISTINCT uid FROM mutation_queues").openCursor().use {
                        while (it.moveToNext()) {
                            uids.add(it.getString(0))
                        }
                    }
                    for (uid in uids) {
                        val key = UserId(uid)
                        val descriptor = db.queueFor(key, db.indexFor(key))
                        // Document keys from all of the user's batches are merged into one set, so
                        // a document touched by several batches is read and recalculated once.
                        val ids = HashSet<Any?>()
                        for (batch in (descriptor as TaskBinding).allItems()) {
                            ids.addAll(batch.keys())
                        }
                        val overlays = db.overlaysFor(key)
                        val index = db.indexFor(key)
                        val documents = db.documents
                        // The documents read for the collected keys are passed to recalculate,
                        // which works with this user's queue, overlays and index.
                        OverlayRebuilder(documents, descriptor, overlays, index).recalculate(documents.getAll(ids))
                    }
                    // The marker row is deleted only after every user has been processed, so an
                    // exception partway through leaves the row in place.
                    db.execute(
                        "DELETE FROM data_migrations WHERE migration_name = ?",
                        "BUILD_OVERLAYS"
                    )
                }
            }

            8 -> {
                // Runs the wrapped task at urgent display priority
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY)
                (payload as Runnable).run()
            }

            9 -> {
                buildEmojiMetadata()
            }

            10 -> {
                val queue = payload as SerialQueue
                val worker = queue.container
                if (worker != null) {
                    val flags = worker.first as StatusFlags
                    // A worker that has already finished or been cancelled is not resumed.
                    if (!flags.finished && !flags.cancelled) {
                        worker.resume()
                    }
                }
                // The pending slot is cleared in every case, even when there is no worker or it
                // was not resumed.
                queue.pending = null
            }

            11 -> {
                val ticker = payload as Ticker
                ticker.tick()
            }

            12 -> {
                val ref = payload as WorkerRef
                val worker = ref.worker
                val sink = worker.sink
                // The worker is not run here. It is wrapped as a kind 12 queued task and posted to
                // its own serial queue.
                val work = QueuedTask(worker, 12)
                (sink as SerialQueue).post(work)
            }

            13 -> {
                // Marks the stream open and starts its timer if none is pending
                val ref = payload as StreamRef
                val stream = ref.stream as RemoteStream
                DebugLog.write(
                    stream.javaClass.simpleName,
                    "(%x) Stream is open",
                    System.identityHashCode(stream)
                )
                // The state becomes Open before the listener is told, so the listener already sees
                // the stream as open.
                stream.state = StreamState.Open

                stream.listener.onOpen()

                // The timer is scheduled only when none is pending, so a second open event does
                // not start a duplicate timer.
                if (stream.idleTimer == null) {
                    val timerTask = StreamTask(stream, 1)
                    val delay = RemoteStream.idleDelay
                    stream.idleTimer = stream.workQueue.schedule(stream.timerKind, delay, timerTask)
                }
            }

            14 -> {
                val tracker = payload as OnlineStateTracker
                // The task reference is cleared first because the timer that ran this code has now
                // fired.
                tracker.timeoutTask = null
                // Timing out is valid only while the state is still UNKNOWN, since any earlier
                // change of state should have cancelled this timer.
                Checks.verify(
                    "Timer should be canceled if we transitioned to a different state.",
                    tracker.state == ConnectivityState.UNKNOWN
                )
                tracker.reportFailure("Backend didn't respond within 10 seconds\n")
                tracker.setState(ConnectivityState.OFFLINE)
            }

            15 -> {
                // Rethrows an internal failure, wrapping out-of-memory errors with a hint
                val cause: Throwable = payload as Throwable
                // An out-of-memory error is rethrown as a new OutOfMemoryError whose cause is the
                // original. Any other throwable is wrapped in a RuntimeException, so this branch
                // always throws.
                if (cause is OutOfMemoryError) {
                    val error = OutOfMemoryError(
                        "Firestore (25.1.3) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data."
                    )
                    error.initCause(cause)
                    throw error
                } else {
                    throw RuntimeException(
                        "Internal error in Cloud Firestore (25.1.3).",
                        cause
                    )
                }
            }

            16 -> {
                val holder = payload as TaskHolder
                val queue = holder.third as WorkQueue
                // The thread is checked before the holder's future is read or reset.
                queue.verifyCurrentThread()
                val future = holder.second as ScheduledFuture<*>?
                if (future != null) {
                    // The dispatcher runs only while a future is stored, and the holder is reset
                    // before it runs. A second run after the reset finds no future and does
                    // nothing.
                    holder.reset()
                    val dispatcher = holder.first as Runnable
                    dispatcher.run()
                }
            }

            17 -> {
                val executor = payload as OperationExecutor
                executor.execute(null)
            }

            18 -> {
                val resource = payload as CaptureResource
                // The capture resource is closed on whatever thread runs this task.
                resource.close()
            }

            19 -> {
                val tracker = payload as PendingState

                // The ready flag is set before update is called, so update sees the resource as
                // ready.
                tracker.ready = true
                tracker.update()
            }

            20 -> {
                val registry = (payload as TaskHolder).third as RegistryMap?
                registry?.values?.forEach { it.clear() }
            }

            21 -> {
                val layoutState = payload as LayoutState
                // Marking the layout dirty before refresh makes refresh recompute it rather than
                // keep its current state.
                layoutState.dirty = true
                layoutState.refresh()
            }

            22 -> {
                val registry = (payload as Holder).first as RegistryMap?
                registry?.values?.forEach { it.clear() }
            }

            23 -> {
                val owner = payload as ActionOwner
                // The call bound to the owner is handed to the owner's target, not run here.
                val supplier = BoundCall(owner, 14)
                (owner.target as ActionTarget).submit(supplier)
            }

            24 -> {
                val request = payload as StopRequest
                CameraLog.warn(
                    "Recorder",
                    "The source didn't become non-streaming before timeout. Waited 1000ms"
                )

                // After the timeout the recorder is forced to stop only when the encoder-surface
                // quirk is registered, and on other devices this branch only logs the warning.
                if (QuirkRegistry.instance.find(
                        DeactivateEncoderSurfaceBeforeStopEncoderQuirk::class.java
                    ) != null
                ) {
                    RecorderCore.forceStop(request)
                }
            }

            25 -> {
                val retry: SetupRetry = (payload as RetryHolder).retry as SetupRetry

                // A cancelled retry does nothing, and otherwise a listener is attached to the
                // current setup and runs on the recorder's executor.
                if (!retry.cancelled) {
                    CameraLog.warn("Recorder", "Retry setupVideo #${retry.attempt}")
                    val setup = retry.recorder.currentSetup()
                    setup.addListener(
                        MultiTask(retry, retry.source, retry.settings, 12),
                        retry.recorder.executor
                    )
                }
            }

            26 -> {
                val recording: PendingRecording = payload as PendingRecording
                recording.proceed()
            }

            27 -> {
                val holder: SignalHolder = payload as SignalHolder
                // The completer is completed with null, so whoever waits on it is released without
                // a value.
                holder.completer.set(null)
            }

            28 -> {
                // Drains queued items while nothing else is running
                do {
                    val taskQueue = payload as TaskQueue
                    val queue = taskQueue.pending

                    // Draining stops as soon as the list is empty or a current item is set. For
                    // example, with two items and no current item, both run in order and the loop
                    // then breaks on the empty list.
                    if (queue.isEmpty() ||
                        taskQueue.current != null
                    ) {
                        break
                    }

                    (taskQueue.pending[0] as QueuedItem).action.run()
                    // The head is removed only after its action returns, so an action that throws
                    // leaves its item at the head. Queue and taskQueue.pending are the same list.
                    queue.removeAt(0)
                } while (true)
            }

            else -> {
                // Persists the queued entries as one joined string
                val holder = payload as Holder
                @Suppress("UNCHECKED_CAST")
                val entries = holder.first as ArrayDeque<String>

                // The deque is locked while it is iterated, so other users that lock on it cannot
                // change it mid-join.
                synchronized(entries) {
                    val editor = (holder.second as SharedPreferences).edit()

                    val key = holder.third as String
                    val builder = StringBuilder()

                    val iterator = entries.iterator()
                    while (iterator.hasNext()) {
                        builder.append(iterator.next())
                        // A separator follows every entry, including the last. Entries a and b
                        // with separator ; produce a;b; and an empty deque stores an empty string.
                        builder.append(holder.fourth as String)
                    }
                    // commit writes the preferences synchronously on this thread instead of
                    // applying them in the background.
                    editor.putString(key, builder.toString()).commit()
                }
            }
        }
    }

    /**
     * Builds the emoji metadata from a fetched font and reports to the loader's callback. Success
     * goes to onLoaded and any throwable goes to onFailed, and cleanUp runs after either outcome.
     */
    private fun buildEmojiMetadata() {
        val loader: FontMetadataLoader = payload as FontMetadataLoader

        synchronized(loader.lock) {
            // A loader whose callback is already null does no work at all. The check is made under
            // the loader's lock.
            if (loader.callback == null) {
                return
            }
        }
        try {
            val fontInfo = loader.retrieveFontInfo()
            val resultCode: Int = fontInfo.resultCode
            if (resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                synchronized(loader.lock) {
                }
            }
            // Any result code other than OK is turned into an exception, so it reaches onFailed
            // through the catch below.
            if (resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val repository = try {
                // The typeface section is begun first and ended last, and the inner metadata
                // section nests inside it, so every beginSection is paired with one endSection
                // even when an exception is thrown.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val typeface = TypefaceLoader.impl.createFromFonts(loader.context, arrayOf(fontInfo), 0)

                val buffer = LoaderCallback.mapFile(loader.context, fontInfo.uri)
                // A failed typeface or a failed file mapping both throw the same exception, so
                // neither value is used when null.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    MetadataRepository(typeface, MetadataParser.parse(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock at delivery time, so one that was cleared
            // during loading is skipped.
            synchronized(loader.lock) {
                loader.callback?.onLoaded(repository)
            }
            loader.cleanUp()
        } catch (error: Throwable) {
            synchronized(loader.lock) {
                loader.callback?.onFailed(error)
            }
            loader.cleanUp()
        }
    }
}
