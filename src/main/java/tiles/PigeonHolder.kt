/*
 * Pairs call arguments and an index with a completer for the result.
 */
package tiles

import concurrent.Completer

class PigeonHolder(@JvmField val args: Any?, @JvmField val index: Int) {
    @JvmField val result = Completer()
}
