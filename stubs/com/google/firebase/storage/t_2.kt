// Stand-in for the storage task: the lock that guards its listener lists.
package com.google.firebase.storage

class t_2 {
    @JvmField val a_2 = Any()
}
