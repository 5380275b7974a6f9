/*
 * Accepts a supplier for submission.
 */
package targets

import java.util.function.Supplier

fun interface ActionTarget {
    fun submit(s: Supplier<*>)
}
