// Stand-in for the database client: one instance per app (context, database id, persistence key),
// the named queries loaded into it, and its termination.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

enum class Source { DEFAULT, SERVER, CACHE }

class i0_2(@JvmField val documents: List<Map<String, Any?>>, @JvmField val source: Source)

class f0_2(@JvmField val documents: List<Map<String, Any?>>) {
    fun c(source: Source): Task<i0_2?> = Tasks.forResult(i0_2(documents, source))
}

class FirebaseFirestore(@JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Any?) {
    @JvmField val namedQueries = HashMap<String?, f0_2>()
    @JvmField var terminated = false

    fun f(name: String?): Task<f0_2?> = Tasks.forResult(synchronized(namedQueries) { namedQueries[name] })

    fun j(): Task<Void?> {
        terminated = true
        return Tasks.forResult(null)
    }
}
