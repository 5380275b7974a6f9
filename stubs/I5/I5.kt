// Stand-in for the RPC library's protobuf marshaller (checks a message's type).
package I5

class b_2(private val defaultInstance: Any) {
    fun a(message: Any?): Any = defaultInstance.javaClass.cast(message)
}
