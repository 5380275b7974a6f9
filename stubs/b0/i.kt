// Stand-in for the plugin result callback: b(result) on success, d(exception) on failure.
package b0

interface i {
    fun b(r: Any?)

    fun d(e: Exception)
}
