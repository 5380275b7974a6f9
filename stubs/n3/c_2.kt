// Stand-in for the callback that gets the outcome of a request done on an executor.
package n3

fun interface c_2 {
    fun a(result: Any?, error: Throwable?)
}
