// Stand-in for the RPC library's method descriptor and method types.
package C5

enum class j0 { SERVER_STREAMING }

class k0_2(
    @JvmField val type: j0,
    @JvmField val name: String,
    @JvmField val sampled: Boolean,
    @JvmField val request: I5.b_2,
    @JvmField val response: I5.b_2
) {
    companion object {
        @JvmStatic
        fun c() = C3.w_2()

        @JvmStatic
        fun b(service: String, method: String) = "$service/$method"
    }
}
