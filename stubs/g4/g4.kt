// Stand-ins for the database's RunAggregationQuery protobuf messages (structured query, aggregations,
// field references, request and response) and the holder of the shared method descriptor.
package g4

import com.google.protobuf.G_2
import com.google.protobuf.Message

class W0_2(@JvmField val collectionId: String)

class c1_2(private val parent: String, private val query: W0_2) {
    fun A() = query

    fun z() = parent
}

class z0_2 : Message() {
    @JvmField var query: W0_2? = null
    @JvmField var aggregations = listOf<x0_2>()

    companion object {
        @JvmStatic fun y() = G_2(z0_2())
        @JvmStatic fun w(m: z0_2, q: W0_2) { m.query = q }
        @JvmStatic fun x(m: z0_2, a: ArrayList<x0_2>) { m.aggregations += a }
    }
}

class x0_2 : Message() {
    @JvmField var op: Any? = null
    @JvmField var alias: String? = null

    companion object {
        @JvmStatic fun A() = G_2(x0_2())
        @JvmStatic fun w(m: x0_2, count: u0_2) { m.op = count }
        @JvmStatic fun x(m: x0_2, sum: w0_2) { m.op = sum }
        @JvmStatic fun y(m: x0_2, avg: s0_2) { m.op = avg }
        @JvmStatic fun z(m: x0_2, alias: String) { m.alias = alias }
    }
}

class M0_2 : Message() {
    @JvmField var path: String? = null

    companion object {
        @JvmStatic fun z() = G_2(M0_2())
        @JvmStatic fun w(m: M0_2, path: String) { m.path = path }
    }
}

class u0_2 {
    companion object {
        @JvmStatic fun w() = u0_2()
    }
}

class w0_2 : Message() {
    @JvmField var field: M0_2? = null

    companion object {
        @JvmStatic fun x() = G_2(w0_2())
        @JvmStatic fun w(m: w0_2, f: M0_2) { m.field = f }
    }
}

class s0_2 : Message() {
    @JvmField var field: M0_2? = null

    companion object {
        @JvmStatic fun x() = G_2(s0_2())
        @JvmStatic fun w(m: s0_2, f: M0_2) { m.field = f }
    }
}

class n0_2 : Message() {
    @JvmField var parent: String? = null
    @JvmField var query: z0_2? = null

    companion object {
        @JvmStatic fun z() = G_2(n0_2())
        @JvmStatic fun y() = n0_2()
        @JvmStatic fun w(m: n0_2, parent: String) { m.parent = parent }
        @JvmStatic fun x(m: n0_2, q: z0_2) { m.query = q }
    }
}

/**
 * Each alias maps straight to a plain Kotlin value here, whereas the real response nests the map
 * in an aggregation result of protobuf Values, with a read time beside it.
 */
class p0_2(@JvmField val a: Map<String, Any?>) {
    companion object {
        @JvmStatic fun w() = p0_2(emptyMap())
    }
}

class V_2 {
    companion object {
        @JvmField @Volatile var c: C5.k0_2? = null
    }
}
