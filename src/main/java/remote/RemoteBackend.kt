package remote

class RemoteBackend {
    @JvmField val docs = HashMap<Any?, Any?>()

    @Synchronized
    fun get(key: Any?): Any? = docs[key]

    @Synchronized
    fun commit(writes: Map<Any?, Any?>) = docs.putAll(writes)
}
