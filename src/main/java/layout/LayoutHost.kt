package layout

import java.util.function.Consumer
import window.LayoutInfo

class LayoutHost(@JvmField val consumer: Consumer<LayoutInfo>)
