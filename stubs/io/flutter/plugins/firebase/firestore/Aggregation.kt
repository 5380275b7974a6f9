// Stand-ins for the database plugin's aggregate query messages: source, request entry, type and answer.
package io.flutter.plugins.firebase.firestore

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
