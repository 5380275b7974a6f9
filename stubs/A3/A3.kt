// Stand-ins for the database client's remote store, query target and task listeners (aggregation),
// the step that finishes the engine loader's start on the main looper (x_2) and the one that builds
// an initialized app's description (b_2, kind 29).
package A3

import android.content.Context
import android.os.Handler
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource

class D_2(@JvmField val i: RemoteStore)

class RemoteStore(@JvmField val b: Datastore)

class Datastore(@JvmField var a_2: Boolean, @JvmField val e: Any)

class Y_2(@JvmField val a: String)

class y(private val source: TaskCompletionSource<*>?, private val kind: Int) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        when (kind) {
            0 -> (source as TaskCompletionSource<Any?>).setResult(result)
        }
    }
}

class z_2(private val kind: Int, private val source: TaskCompletionSource<*>?) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> source!!.setException(e)
        }
    }
}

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
