/*
 * Wraps a runnable waiting in a queue.
 */
package tasks

class QueuedItem(@JvmField val action: Runnable)
