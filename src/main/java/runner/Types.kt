/*
 * Declares callbacks for dispatching events and for assigning a surface.
 */
package runner

import android.view.Surface

open class Event

fun interface Dispatcher {
    fun dispatch(event: Event?)
}

fun interface SurfaceHolderHelper {
    fun setSurface(surface: Surface?)
}
