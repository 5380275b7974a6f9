// Stand-ins for two deferred steps: finishing the engine loader's start on the main looper (x_2)
// and building an initialized app's description (b_2, kind 29).
package A3

import android.content.Context
import android.os.Handler
import com.google.android.gms.tasks.TaskCompletionSource

class x_2(private val l: e5.c_2, private val c: Context?, private val h: Handler?, private val cb: a5.B_2?) : Runnable {
    override fun run() {
        l.b(c)
        if (cb != null) h!!.post(cb)
    }
}

class b_2(private val p: r5.c_2, private val app: U2.h_2, private val r: TaskCompletionSource<Any?>, private val k: Int) : Runnable {
    override fun run() {
        when (k) {
            29 -> try {
                r.setResult(p.b(app))
            } catch (e: Exception) {
                r.setException(e)
            }
        }
    }
}
