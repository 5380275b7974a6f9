// Stand-in for the RPC library's protobuf marshaller (checks a message's type) and its shared registry.
package I5

class b_2(private val defaultInstance: Any) {
    fun a(message: Any?): Any = defaultInstance.javaClass.cast(message)
}

object c_2 {
    @JvmField val a = com.google.protobuf.w_2()
}
