/*
 * Marks a future of any value as a listenable task.
 */
package futures

import java.util.concurrent.Future

interface ListenableTask : Future<Any?>
