/*
 * Pairs a target object with a deferred action that act() runs on demand.
 */
package actions

class ActionOwner(@JvmField val target: Any?, private val action: () -> Any?) {
    fun act(): Any? = action()
}
