// Stand-in for the RPC library's method descriptor builder.
package C3

class w_2 {
    @JvmField var d: C5.j0? = null
    @JvmField var e: String? = null
    @JvmField var a_2 = false
    @JvmField var b: I5.b_2? = null
    @JvmField var c: I5.b_2? = null

    fun c() = C5.k0_2(d!!, e!!, a_2, b!!, c!!)
}
