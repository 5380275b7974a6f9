package layout

class LayoutState(private val compute: Runnable) {
    @JvmField var dirty = false

    fun refresh() {
        if (!dirty) return
        compute.run()
        dirty = false
    }
}
