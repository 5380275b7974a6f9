// Stand-in for the protobuf runtime: a message base, the builder that fills one message (copying it
// before a change once it was built).
package com.google.protobuf

/**
 * This is an open class with Object's shallow clone. In protobuf-java, Message is an interface.
 */
open class Message : Cloneable {
    public override fun clone(): Any = super.clone()
}

class G_2(@JvmField var b: Any) {
    private var built = false

    fun d() {
        if (built) {
            b = (b as Message).clone()
            built = false
        }
    }

    fun b(): Any {
        built = true
        return b
    }
}
