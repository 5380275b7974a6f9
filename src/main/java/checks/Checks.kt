/*
 * Throws IllegalStateException carrying the given message when the condition is false.
 */
package checks

object Checks {
    @JvmStatic
    fun verify(message: String, condition: Boolean) = check(condition) { message }
}
