/*
 * Holds the result future of a job.
 */
package jobs

import executors.ResultFuture

class TaskHolder(@JvmField val future: ResultFuture)
