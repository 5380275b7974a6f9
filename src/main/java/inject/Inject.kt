/*
 * Declares a supplier of provider results and a listener told when a result is complete.
 */
package inject

fun interface ProviderResult {
    fun get(): Any?
}

fun interface ProviderListener {
    fun complete(r: ProviderResult?)
}
