// Stand-in for the barcode scanner handler and the event sink attached to it.
package V4

fun interface Sink {
    fun b(code: String?, message: String?, details: Any?)
}

class d_2(@JvmField var a: Sink?)
