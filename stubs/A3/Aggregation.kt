// Stand-ins for the database client parts that the aggregation job reads: its remote store, the
// query target and the listeners that complete the caller's task.
package A3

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
