/*
 * Creates main-loop handlers and runs small context-bound tasks selected by kind.
 */
package installer

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

object Handlers {
    /**
     * From API 28 the handler's messages are asynchronous and bypass sync barriers. Older versions
     * fall back to a plain handler.
     */
    @JvmStatic
    fun createAsync(looper: Looper): Handler =
        if (Build.VERSION.SDK_INT >= 28) Handler.createAsync(looper) else Handler(looper)
}

class ContextTask(@JvmField val context: Context?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val p = context!!.getSharedPreferences("installer", Context.MODE_PRIVATE)
                // Kind 0 adds one to a counter stored in private preferences, starting from 0 when
                // the counter is absent. Other kinds do nothing.
                p.edit().putInt("deferred_install", p.getInt("deferred_install", 0) + 1).apply()
            }
        }
    }
}
