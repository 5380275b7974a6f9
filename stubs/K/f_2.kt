// Stand-in for a host API channel handler: holds the API implementation it forwards calls to.
package K

fun interface Api {
    fun e(a: A.H_2?, m: Map<*, *>?)
}

class f_2(@JvmField val a: Api)
