// Stand-in for the list helper that turns call arguments into one message.
package O5

object j_2 {
    @JvmStatic
    fun J(items: Array<out Any?>): List<Any?> = items.toList()
}
