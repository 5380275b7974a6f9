package app.work

import actions.ActionOwner
import local.GarbageCollector
import local.GcParams
import local.IndexFiller
import java.util.function.Supplier

class BoundCall(@JvmField val payload: Any, @JvmField val kind: Int) : Supplier<Any?> {
    override fun get(): Any? = when (kind) {
        4 -> (payload as IndexFiller).backfill()
        14 -> (payload as ActionOwner).act()
        else -> throw IllegalArgumentException("kind $kind")
    }
}

class BoundFunction(@JvmField val kind: Int, @JvmField val a: Any, @JvmField val b: Any) : Supplier<Any?> {
    override fun get(): Any? = when (kind) {
        5 -> (a as GarbageCollector).collect(b as GcParams)
        else -> throw IllegalArgumentException("kind $kind")
    }
}
