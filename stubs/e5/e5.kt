// Stand-ins for the engine loader (its init future, the context it was initialized for) and its init result.
package e5

import android.content.Context
import java.util.concurrent.Future

class b_2

class c_2(@JvmField val g: Future<*>) {
    @JvmField var a: Context? = null

    fun b(context: Context?) {
        a = context
    }
}
