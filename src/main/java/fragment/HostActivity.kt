/*
 * Gives host activities an owner identity and a list of their registered jobs.
 */
package fragment

import activity.Job
import activity.Owner

open class HostActivity : Owner {
    @JvmField val registry = ArrayList<Job>()
}
