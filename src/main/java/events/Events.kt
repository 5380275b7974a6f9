/*
 * Declares a base notification type and a subscriber that receives notifications, possibly null.
 */
package events

open class Notification

fun interface Subscriber {
    fun onEvent(n: Notification?)
}
