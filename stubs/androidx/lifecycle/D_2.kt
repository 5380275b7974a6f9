// Stand-in for the lifecycle library's observable value: its current value and its observers.
package androidx.lifecycle

class D_2(@JvmField @Volatile var value: Any? = null) {
    @JvmField val observers = LinkedHashSet<Any?>()

    fun j(observer: Any?) {
        synchronized(observers) { observers.remove(observer) }
    }

    fun d(): Any? = value
}
