/*
 * Runs one of 29 small jobs on its target and argument, picking the job by kind each time run() is
 * called, so one Runnable type can be posted to handlers and executors for many unrelated
 * callbacks. Each branch casts target and argument to the types it expects, and any kind outside 0
 * through 28 hands an ArrayList to a ListReceiver. Many branches take a TaskCompletionSource as
 * the argument; they set a null result on success and set the caught exception on failure. Kinds
 * 20 and 21 call provide() and enqueue(), which change LazyProvider and PendingProvider state
 * while holding the provider's lock.
 */
package runner

import activity.Dispatcher2
import activity.Job
import appcheck.AppCheckHandler
import appcheck.AppCheckToken
import appcheck.TokenStorage
import appcheck.TokenType
import apps.AppInstance
import binary.ListReceiver
import binary.Messenger
import common.Helpers
import components.LazyProvider
import components.PendingProvider
import concurrent.Completer
import dispatch.ResultDispatcher
import events.Notification
import events.Subscriber
import executors.ResultFuture
import executors.ThreadConfig
import fonts.TypefaceHolder
import fragment.HostActivity
import futures.ListenableTask
import inject.ProviderListener
import inject.ProviderResult
import installer.ContextTask
import installer.Handlers
import jobs.TaskHolder
import layout.LayoutHost
import listeners.Pending
import logging.LogLevel
import logging.LogSettings
import messaging.MessageChannel
import model.Payload
import persistence.FirestoreUtil
import pigeon.PigeonArgs
import plugins.PluginHandler
import results.ResultListener
import sync.Releasable
import text.StringHelper
import tiles.PigeonHolder
import tracking.Tracker
import window.LayoutInfo

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.view.Surface

import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.V_2
import androidx.camera.core.impl.l0_2
import androidx.camera.core.impl.m0_2
import androidx.camera.core.impl.n0_2
import androidx.camera.core.impl.r0_2

import com.google.android.gms.common.internal.N_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.J_2
import com.google.firebase.firestore.S_2

import io.flutter.plugins.googlemaps.u0_2

import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.Semaphore

import org.json.JSONException
import org.json.JSONObject

/**
 * Runnable that performs one of several small tasks, selected by [kind],
 * on the given [target] and [argument].
 */
class TaskRunner(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) :
    Runnable {
    /**
     * If kind is paired with a target or argument of the wrong type, the cast in that branch
     * throws ClassCastException out of run(), and nothing else in that branch runs.
     */
    override fun run() {
        when (kind) {
            0 -> {
                (target as Dispatcher).dispatch(argument as Event?)
            }
            1 -> {
                (target as SurfaceHolderHelper).setSurface(argument as Surface?)
            }
            2 -> {
                // The ContextTask is posted to a handler built on the main looper, and that
                // handler runs it after the random delay computed below.
                val handler = Handlers.createAsync(Looper.getMainLooper())
                // nextInt is in 0..999, so the delay falls
                // between 5000 and 5999 ms.
                val nextInt = Random().nextInt(1000)
                // A null argument is accepted here and passed unchanged to ContextTask.
                val context = argument as Context?
                handler.postDelayed(ContextTask(context, 0), (nextInt + 5000).toLong())
            }
            3 -> {
                val function = argument as r0_2
                val captureTask = target as V_2
                // Both ExecutionException and InterruptedException go to the argument's onError,
                // so neither escapes run(); any other exception thrown here propagates to the
                // caller.
                try {
                    function.a(captureTask.a.b)
                } catch (e: ExecutionException) {
                    function.onError(e)
                } catch (e: InterruptedException) {
                    function.onError(e)
                }
            }
            4 -> {
                val surface = target as DeferrableSurface
                val tag = argument as String?
                try {
                    // get() blocks until the surface's future finishes, and the termination is
                    // reported only if it completes normally; if get() throws, the catch branch
                    // runs instead.
                    surface.e.get()
                    surface.e(DeferrableSurface.n.decrementAndGet(), DeferrableSurface.m.get(), "Surface terminated")
                } catch (e: Exception) {
                    // The tag argument is logged as the stack-trace text. The failure is then
                    // rethrown as IllegalArgumentException wrapping the original exception, and
                    // its message is built while the surface's lock object is held.
                    Helpers.logWarning("DeferrableSurface", "Unexpected surface termination for $surface\nStack Trace:\n$tag")
                    synchronized(surface.a) { throw IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", surface, surface.c, surface.b), e) }
                }
            }
            5 -> {
                ((target as n0_2).b as androidx.lifecycle.D_2).j(argument as l0_2?)
            }
            6 -> {
                val stateValue =
                    ((target as n0_2).b as androidx.lifecycle.D_2).d() as m0_2?
                val callback = argument as Completer
                // A null current value means nothing has been set yet, so the Completer fails with
                // IllegalStateException instead of completing with null.
                if (stateValue == null) {
                    callback.setException(IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    callback.set(stateValue.a)
                }
            }
            7 -> {
                val surfaceObserver = target as l0_2
                // The value is forwarded only while the observer's a.get() check returns true, so
                // updates that arrive while it is false are dropped.
                if (surfaceObserver.a.get()) {
                    surfaceObserver.b.a((argument as m0_2).a)
                }
            }
            8 -> {
                val taskCompletionSource = argument as TaskCompletionSource<Any?>
                val firebaseFirestore = target as FirebaseFirestore
                // Only a J_2 thrown while clearing persistence is passed to the
                // TaskCompletionSource; any other exception leaves run() and the task stays
                // uncompleted.
                try {
                    FirestoreUtil.clearPersistence(firebaseFirestore.b, firebaseFirestore.c, firebaseFirestore.d)
                    taskCompletionSource.setResult(null)
                } catch (e2: J_2) {
                    taskCompletionSource.setException(e2)
                }
            }
            9 -> {
                (target as S_2).b.a.c(argument as com.google.firebase.firestore.V_2?)
            }
            10 -> {
                val source = target as Pending
                val any = argument
                N_2.h(any)
                // All three removals of the same key happen under one lock held on the owner's
                // object, so code that locks that object sees the handlers map, the queue and
                // Tracker change together.
                synchronized((source.owner as com.google.firebase.storage.t_2).a_2) {
                    (source.handlers as HashMap<Any?, Any?>).remove(any)
                    (source.queue as ConcurrentLinkedQueue<Any?>).remove(any)
                    Tracker.instance.remove(any)
                }
            }
            11 -> {
                val dispatcher = argument as Dispatcher2
                val activity = target as HostActivity
                activity.registry.add(Job(dispatcher, activity))
            }
            12 -> {
                val handler = target as AppCheckHandler
                val tag = TokenStorage.logger.tag
                // Token type and token are read as two separate preferences, and a token is
                // restored only when both are present; otherwise cachedToken keeps whatever it
                // held.
                val preferences = handler.storage.preferences
                val storedTokenType = (preferences.get() as SharedPreferences)
                    .getString("com.google.firebase.appcheck.TOKEN_TYPE", null)
                val storedToken = (preferences.get() as SharedPreferences)
                    .getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)
                var token: AppCheckToken? = null
                if (storedTokenType != null && storedToken != null) {
                    try {
                        // DEFAULT tokens are the JSON strings written by kind 13 and are
                        // deserialized, while UNKNOWN tokens were stored as the raw token string.
                        when (TokenType.valueOf(storedTokenType)) {
                            TokenType.DEFAULT_APP_CHECK_TOKEN -> token = AppCheckToken.deserialize(storedToken)
                            TokenType.UNKNOWN_APP_CHECK_TOKEN -> token = AppCheckToken.fromRawToken(storedToken)
                            else -> Log.e(tag, "Reached unreachable section in #retrieveAppCheckToken()", null)
                        }
                    } catch (e: IllegalArgumentException) {
                        // An unrecognised type name makes valueOf throw IllegalArgumentException.
                        // The bad name is logged, and both keys are removed so the same entry is
                        // not parsed again on the next read.
                        Log.e(
                            tag,
                            StringHelper.concat(
                                "Failed to parse TokenType of stored token  with type [", storedTokenType,
                                "] with exception: "
                            ).append(e.message).toString(), null
                        )
                        (preferences.get() as SharedPreferences).edit()
                            .remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                            .remove("com.google.firebase.appcheck.TOKEN_TYPE").apply()
                    }
                }
                // The TaskCompletionSource below gets a null result whether or not a token was
                // restored, so a caller cannot tell from the result whether the store was empty or
                // held a token.
                if (token != null) {
                    handler.cachedToken = token
                }
                (argument as TaskCompletionSource<Any?>).setResult(null)
            }
            13 -> {
                val tokenStorage = (target as AppCheckHandler).storage
                val appCheckToken = argument as AppCheckToken
                val preferences = tokenStorage.preferences
                // This branch stores the token as a JSON object with token, receivedAt and
                // expiresIn under the DEFAULT type, which kind 12 reads back. For example, token
                // "abc", receivedAt 1000 and expiresIn 3600 produce
                // {"token":"abc","receivedAt":1000,"expiresIn":3600}.
                if (appCheckToken is AppCheckToken) {
                    val editor = (preferences.get() as SharedPreferences).edit()
                    // If building the JSON fails, serialized stays null. SharedPreferences treats
                    // putString with null as removing the key, so only the type remains, and kind
                    // 12 then restores nothing.
                    var serialized: String? = null
                    try {
                        val json = JSONObject()
                        json.put("token", appCheckToken.token)
                        json.put("receivedAt", appCheckToken.receivedAt)
                        json.put("expiresIn", appCheckToken.expiresIn)
                        serialized = json.toString()
                    } catch (e2: JSONException) {
                        Log.e("e3.b", "Could not serialize token: " + e2.message)
                    }
                    // apply() commits the edit to memory at once and writes it to disk in the
                    // background, so no write error is reported here.
                    editor
                        .putString(
                            "com.google.firebase.appcheck.APP_CHECK_TOKEN",
                            serialized
                        ).putString(
                            "com.google.firebase.appcheck.TOKEN_TYPE",
                            TokenType.DEFAULT_APP_CHECK_TOKEN.name
                        ).apply()
                } else {
                    (preferences.get() as SharedPreferences).edit()
                        .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", appCheckToken.token)
                        .putString("com.google.firebase.appcheck.TOKEN_TYPE",
                            TokenType.UNKNOWN_APP_CHECK_TOKEN.name
                        ).apply()
                }
            }
            14 -> {
                (target as TypefaceHolder).setTypeface(argument as Typeface?)
            }
            15 -> {
                val taskCompletionSource = argument as TaskCompletionSource<Any?>
                val authRegistry = target as io.flutter.plugins.firebase.auth.d_2
                try {
                    // s.clear() runs only after c() returns without throwing. If c() throws, the
                    // exception goes to the task and s is left unchanged.
                    authRegistry.c()
                    io.flutter.plugins.firebase.auth.d_2.s.clear()
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            16 -> {
                val debug =
                    target as Boolean?
                val callback =
                    argument as io.flutter.plugins.firebase.auth.u_2?
                try {
                    // If target is null, the !! operator throws NullPointerException, which is
                    // caught and passed to Helpers.sendError. True selects DEBUG logging and false
                    // selects WARN.
                    if (debug!!) {
                        LogSettings.level = LogLevel.DEBUG
                    } else {
                        LogSettings.level = LogLevel.WARN
                    }
                    callback!!.a(null)
                } catch (e: Exception) { Helpers.sendError(callback, e)
                }
            }
            17 -> {
                val plugin = target as io.flutter.plugins.firebase.firestore.j_2
                val taskCompletionSource = argument as TaskCompletionSource<Any?>
                try {
                    // The map's lock is held for the whole loop, and each instance's j() task is
                    // awaited in turn. If one await fails, the loop stops, the task fails, and the
                    // entries not yet visited stay in the map. Tasks.await throws when called on
                    // the main thread, so this kind has to run off it.
                    val instances = io.flutter.plugins.firebase.firestore.j_2.r as HashMap<Any?, Any?>
                    synchronized(instances) {
                        // Iterates over a copy, as entries are removed inside the loop
                        for (entry in ArrayList(instances.entries)) {
                            val key = entry.key as FirebaseFirestore
                            Tasks.await(key.j())
                            synchronized(instances) {
                                // An entry is removed only if its value is non-null, so a key
                                // mapped to null stays in the map.
                                val instance = instances[key] as io.flutter.plugins.firebase.firestore.c_2?
                                if (instance != null) {
                                    instances.remove(key)
                                }
                            }
                        }
                    }
                    // f() runs only after every entry has been awaited without failure.
                    plugin.f()
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            18 -> {
                val pigeonHolder = target as PigeonHolder
                val pigeonArgs = pigeonHolder.args as PigeonArgs
                val liveDataHolder = pigeonArgs.api as n0_2
                // The tile index is widened to Long for the message. The channel name is the fixed
                // prefix with c appended as text: a c of ".2" ends the name in
                // "getTileOverlayTile.2", and a null c appends the literal "null".
                val longValue = pigeonHolder.index.toLong()
                val channelName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile" + (liveDataHolder.c as String?)
                val channel = MessageChannel(
                    liveDataHolder.b as Messenger,
                    channelName,
                    io.flutter.plugins.googlemaps.G_2.d, null
                )
                // The message is a three-element list in the order id, argument, index, and the
                // reply handler gets the same holder and channel name.
                channel.send(
                    ArrayList(listOf(pigeonArgs.id as String?, argument as u0_2?, longValue)),
                    io.flutter.plugins.googlemaps.D_2(0, pigeonHolder, channelName)
                )
            }
            19 -> {
                val host = target as LayoutHost
                val newLayoutInfo = argument as LayoutInfo
                host.consumer.accept(newLayoutInfo)
            }
            20 -> {
                provide()
            }
            21 -> {
                enqueue()
            }
            22 -> {
                // Only the entry's key gets the notification; the entry's value is not read.
                val key = (target as Map.Entry<*, *>).key as Subscriber
                val notification = argument as Notification?
                key.onEvent(notification)
            }
            23 -> {
                val config = target as ThreadConfig
                // The priority and any non-null StrictMode policy are set on the current thread
                // before the wrapped runnable runs, and they stay in force on this thread after it
                // returns. A null policy leaves the existing policy unchanged.
                android.os.Process.setThreadPriority(config.priority)
                val threadPolicy = config.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                (argument as Runnable).run()
            }
            24 -> {
                val callable = target as Callable<*>
                val holder = argument as TaskHolder
                try {
                    // Any Exception from call() fails the future instead of escaping. An Error is
                    // not caught and leaves the future unresolved.
                    val result = callable.call()
                    (holder.future as ResultFuture).complete(result)
                } catch (e2: Exception) {
                    (holder.future as ResultFuture).fail(e2)
                }
            }
            25 -> {
                val command = argument as Runnable
                val releasable = target as Releasable
                val semaphore = releasable.semaphore as Semaphore
                // The finally block releases one permit and schedules the next command even when
                // the command throws, so a failing command does not keep its permit. The exception
                // still propagates after these steps.
                try {
                    command.run()
                } finally {
                    semaphore.release()
                    releasable.scheduleNext()
                }
            }
            26 -> {
                val future: Future<*> = target as ListenableTask
                val listener = argument as ResultListener?
                try {
                    // future.get() blocks until the task is done. An ExecutionException, an
                    // InterruptedException or a failure inside deliver goes to deliverError with
                    // the same listener.
                    ResultDispatcher.deliver(future.get() as Payload?, listener)
                } catch (e: Exception) {
                    ResultDispatcher.deliverError(e, listener)
                }
            }
            27 -> {
                val name = target as String?
                val taskCompletionSource = argument as TaskCompletionSource<Any?>
                try {
                    // An exception from getInstance fails the task. An IllegalStateException from
                    // delete() is swallowed and the task still succeeds.
                    val app = AppInstance.getInstance(name)
                    try {
                        app.delete()
                    } catch (e: IllegalStateException) {
                        // An IllegalStateException from delete() is ignored
                    }
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            28 -> {
                val taskCompletionSource = argument as TaskCompletionSource<Any?>
                val handler = target as PluginHandler
                try {
                    // The task succeeds only if reset() returns without throwing.
                    handler.reset()
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            else -> (target as ListReceiver).receive(argument as ArrayList<*>?)
        }
    }

    /**
     * Stores the result once and passes it to the waiting listener. A state other than EMPTY makes
     * a second call fail before anything changes. Inside the lock, the listener is detached and
     * the state is set in one step, so code that locks the provider sees either the listener with
     * no result or the result with no listener. If no listener was registered, listener!! throws
     * NullPointerException after the state has already been set.
     */
    private fun provide() {
        val provider = target as LazyProvider
        val result = argument as ProviderResult?
        if (provider.state !== LazyProvider.EMPTY) {
            throw IllegalStateException("provide() can be called only once.")
        }
        val listener: ProviderListener?
        synchronized(provider) {
            listener = provider.listener
            provider.listener = null
            provider.state = result
        }
        listener!!.complete(result)
    }

    /**
     * While value is null, the result itself is queued in pending. Once value exists, result.get()
     * is added to it directly. The check and the add both run under the provider's lock, so other
     * code that locks the provider cannot set value between them.
     */
    private fun enqueue() {
        val provider = target as PendingProvider
        val result = argument as ProviderResult
        synchronized(provider) {
            if (provider.value == null) {
                provider.pending.add(result)
            } else {
                provider.value!!.add(result.get())
            }
        }
    }
}
