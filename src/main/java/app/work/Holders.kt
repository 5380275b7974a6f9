package app.work

import base.Holder

typealias Container = Holder

class TaskHolder(first: Any? = null, second: Any? = null, third: Any? = null) : Holder(first, second, third) {
    fun reset() {
        second = null
    }
}
