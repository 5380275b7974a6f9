// Stand-ins for the transport library's context (backend name) and event (payload, metadata).
package J1

class i(@JvmField val a: String?)

class h_2(@JvmField val a: String?, @JvmField val b: Map<String, String>)
