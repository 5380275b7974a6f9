// Stand-in for the proxy API's result callbacks; kind 4 keeps the last result.
package o5

class D_2(private val k: Int) : (Any?) -> Unit {
    @JvmField var a: Any? = null

    override fun invoke(r: Any?) {
        when (k) {
            4 -> a = r
        }
    }
}
