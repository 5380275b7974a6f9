/*
 * Provides small work helpers. These are a holder whose reset clears one slot, suppliers that pick
 * a single call by an integer kind, and a dispatcher that sends a first request at once and then
 * holds later ones while a main-looper timer is pending. The suppliers cast their payload to match
 * the kind, so a wrong payload type throws ClassCastException and an unknown kind throws
 * IllegalArgumentException.
 */
package app.work

import actions.ActionOwner
import android.os.Handler
import android.os.Looper
import base.Holder
import java.util.function.Supplier
import local.GarbageCollector
import local.GcParams
import local.IndexFiller

typealias Container = Holder

class TaskHolder(first: Any? = null, second: Any? = null, third: Any? = null) : Holder(first, second, third) {
    fun reset() {
        second = null
    }
}

class BoundCall(@JvmField val payload: Any, @JvmField val kind: Int) : Supplier<Any?> {
    override fun get(): Any? = when (kind) {
        4 -> (payload as IndexFiller).backfill()
        14 -> (payload as ActionOwner).act()
        else -> throw IllegalArgumentException("kind $kind")
    }
}

class BoundFunction(@JvmField val kind: Int, @JvmField val a: Any, @JvmField val b: Any) : Supplier<Any?> {
    override fun get(): Any? = when (kind) {
        5 -> (a as GarbageCollector).collect(b as GcParams)
        else -> throw IllegalArgumentException("kind $kind")
    }
}

class ScheduledDispatcher(private val delayMs: Long, private val send: (Any) -> Unit) {
    @JvmField val lock = Any()
    @JvmField var scheduled: Any? = null
    @JvmField var pending: Any? = null

    fun dispatch(request: Any) = send(request)

    /**
     * The lock makes the check and update atomic. While a runnable is scheduled, a new request
     * only replaces pending, so for requests A, B and C in one window, A goes out at once and only
     * C is kept. If send throws, no runnable is posted.
     */
    fun enqueue(request: Any) = synchronized(lock) {
        if (scheduled != null) {
            pending = request
        } else {
            dispatch(request)
            scheduled = DispatchRunnable(this, 0).also { Handler(Looper.getMainLooper()).postDelayed(it, delayMs) }
        }
    }
}

fun interface DeferredAction {
    fun perform()
}

class OwnerRef(@JvmField val holder: Any?)
