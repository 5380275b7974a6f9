// Stand-in for the database client's listener plumbing: the error it throws, a snapshot value
// and a registration that passes values on to its sink.
package com.google.firebase.firestore

class J_2(msg: String) : Exception(msg)

class V_2

class S_2(@JvmField val b: Inner) {
    class Inner(@JvmField val a: Sink)

    fun interface Sink {
        fun c(value: V_2?)
    }
}
