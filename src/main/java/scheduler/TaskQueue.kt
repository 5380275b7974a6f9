/*
 * Holds a list of pending items and the current one.
 */
package scheduler

class TaskQueue {
    @JvmField val pending: MutableList<Any?> = ArrayList()
    @JvmField var current: Any? = null
}
