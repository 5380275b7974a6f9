/*
 * Flags whether a piece of work has finished or been cancelled.
 */
package status

class StatusFlags {
    @JvmField var finished = false
    @JvmField var cancelled = false
}
