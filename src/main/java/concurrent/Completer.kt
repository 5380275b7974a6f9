/*
 * Adapts CompletableFuture to set and setException, which return false if the future was already
 * completed.
 */
package concurrent

import java.util.concurrent.CompletableFuture

class Completer : CompletableFuture<Any?>() {
    fun set(value: Any?): Boolean = complete(value)

    fun setException(t: Throwable): Boolean = completeExceptionally(t)
}
