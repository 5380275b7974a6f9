/*
 * Holds lazily resolved providers. PendingProvider turns its pending results into a set on the
 * first get and caches that set.
 */
package components

import inject.ProviderListener
import inject.ProviderResult

class LazyProvider {
    @JvmField @Volatile var state: Any? = EMPTY
    @JvmField var listener: ProviderListener? = ProviderListener { }

    companion object {
        @JvmField val EMPTY = Any()
    }
}

class PendingProvider {
    @JvmField var value: MutableSet<Any?>? = null
    @JvmField val pending = HashSet<ProviderResult>()

    fun get(): Set<Any?> = synchronized(this) {
        // Later calls return the cached set without touching pending. Equal results collapse into
        // one entry because the store is a set.
        value ?: HashSet<Any?>().also { s ->
            pending.forEach { s.add(it.get()) }
            pending.clear()
            value = s
        }
    }
}
