/*
 * Finds the first registered quirk of the requested class, or null if there is none. The shared
 * instance starts with no quirks.
 */
package quirks

class QuirkRegistry(private val quirks: List<Any>) {
    fun <T> find(type: Class<T>): T? = quirks.firstOrNull(type::isInstance)?.let(type::cast)

    companion object {
        @JvmField var instance = QuirkRegistry(emptyList())
    }
}
