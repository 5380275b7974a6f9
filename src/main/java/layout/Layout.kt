/*
 * Recomputes layout only when it is marked dirty, then clears the flag so that repeated refresh
 * calls do nothing.
 */
package layout

import java.util.function.Consumer
import window.LayoutInfo

class LayoutHost(@JvmField val consumer: Consumer<LayoutInfo>)

class LayoutState(private val compute: Runnable) {
    @JvmField var dirty = false

    fun refresh() {
        if (!dirty) return
        compute.run()
        dirty = false
    }
}
