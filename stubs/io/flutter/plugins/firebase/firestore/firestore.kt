// Stand-in for the database plugin: its cache of client instances per app, its listeners, and the
// pigeon types of get-options and aggregate queries.
package io.flutter.plugins.firebase.firestore

import apps.AppInstance
import com.google.firebase.firestore.FirebaseFirestore

class u_2(@JvmField val a: String?)

class c_2

open class j_2 {
    @JvmField val listeners = HashMap<String, Any?>()

    open fun f() {
        synchronized(listeners) { listeners.clear() }
    }

    companion object {
        @JvmField val r = HashMap<Any?, Any?>()

        @JvmStatic
        fun a(app: u_2?): FirebaseFirestore = synchronized(r) {
            r.keys.firstOrNull { (it as FirebaseFirestore).d == app?.a } as FirebaseFirestore?
                ?: FirebaseFirestore(AppInstance.getInstance(app?.a).context, "(default)", app?.a).also { r[it] = c_2() }
        }
    }
}

enum class n_2 { SERVER }

enum class o_2 { COUNT, SUM, AVERAGE }

class l_2(@JvmField val a: o_2?, @JvmField val b: String?)

class m_2 {
    @JvmField var type: o_2? = null
    @JvmField var b: String? = null
    @JvmField var c: Double? = null

    fun a(type: o_2) {
        this.type = type
    }
}

class C_2(@JvmField val a: String?, @JvmField val b: String?)
