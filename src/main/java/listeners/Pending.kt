/*
 * Groups an owner with its handler map and a thread-safe queue of pending items.
 */
package listeners

import java.util.concurrent.ConcurrentLinkedQueue

class Pending(
    @JvmField val owner: Any,
    @JvmField val handlers: HashMap<Any?, Any?>,
    @JvmField val queue: ConcurrentLinkedQueue<Any?>
)
