/*
 * Declares an operation, an executor for operations, and a holder for a retry.
 */
package operations

class Operation

fun interface OperationExecutor {
    fun execute(op: Operation?)
}

class RetryHolder(@JvmField val retry: Any?)
