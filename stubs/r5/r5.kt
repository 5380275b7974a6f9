// Stand-ins for the core plugin (context, auth domains per app), the app options from Dart and the
// app description sent back.
package r5

import android.content.Context

class i(
    @JvmField val a: String?,
    @JvmField val b: String?,
    @JvmField val c: String?,
    @JvmField val d: String?,
    @JvmField val e: String?,
    @JvmField val f: String?,
    @JvmField val g: String?,
    @JvmField val i: String?
)

class j_2(@JvmField val a: String?, @JvmField val b: U2.l_2, @JvmField val c: String?)

class c_2(@JvmField val a: Context) {
    fun b(app: U2.h_2): j_2 = j_2(app.name, app.a, c[app.name])

    companion object {
        @JvmField val c = HashMap<String?, String?>()
    }
}
