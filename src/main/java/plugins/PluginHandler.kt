/*
 * Declares a handler that can be reset.
 */
package plugins

fun interface PluginHandler {
    fun reset()
}
