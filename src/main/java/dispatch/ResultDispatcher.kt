/*
 * Forwards a payload or an error to a listener, and silently skips when the listener is null.
 */
package dispatch

import model.Payload
import results.ResultListener

object ResultDispatcher {
    @JvmStatic
    fun deliver(p: Payload?, l: ResultListener?) {
        l?.onResult(p)
    }

    @JvmStatic
    fun deliverError(e: Exception, l: ResultListener?) {
        l?.onError(e)
    }
}
