/*
 * Concatenates three strings; a null one appends the text "null".
 */
package text

object StringHelper {
    @JvmStatic
    fun concat(a: String?, b: String?, c: String?): StringBuilder = StringBuilder().append(a).append(b).append(c)
}
