// Stand-ins for the app options and the named app, registered by name when initialized.
package U2

import android.content.Context
import apps.AppInstance

class l_2(
    @JvmField val a: String?,
    @JvmField val b: String?,
    @JvmField val c: String?,
    @JvmField val d: String?,
    @JvmField val e: String?,
    @JvmField val f: String?,
    @JvmField val g: String?
)

class h_2(name: String?, context: Context, @JvmField val a: l_2) : AppInstance(name, context) {
    companion object {
        @JvmStatic
        fun i(o: l_2, c: Context, name: String?): h_2 = h_2(name, c, o).also { AppInstance.register(it) }
    }
}
