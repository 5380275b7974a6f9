/*
 * Keeps a shared set of tracked items, and removes items while holding the set's lock.
 */
package tracking

class Tracker {
    @JvmField val items = HashSet<Any?>()

    fun remove(x: Any?) {
        synchronized(items) { items.remove(x) }
    }

    companion object {
        @JvmField val instance = Tracker()
    }
}
