/*
 * Receives either a payload, which may be null, or an exception.
 */
package results

import model.Payload

interface ResultListener {
    fun onResult(p: Payload?)

    fun onError(e: Exception)
}
