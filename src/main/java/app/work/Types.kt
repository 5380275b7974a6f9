package app.work

import android.os.Handler
import android.os.Looper

class ScheduledDispatcher(private val delayMs: Long, private val send: (Any) -> Unit) {
    @JvmField val lock = Any()
    @JvmField var scheduled: Any? = null
    @JvmField var pending: Any? = null

    fun dispatch(request: Any) = send(request)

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
