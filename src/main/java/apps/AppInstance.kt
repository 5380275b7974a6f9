/*
 * Keeps a process-wide registry of app instances keyed by name, where a null name is a valid key.
 * register rejects a duplicate name, getInstance throws for an unknown one and delete removes the
 * entry. Every access synchronizes on the map itself.
 */
package apps

import android.content.Context

open class AppInstance(@JvmField val name: String?, @JvmField val context: Context) {
    open fun delete() {
        synchronized(instances) { instances.remove(name) }
    }

    companion object {
        @JvmField val instances = HashMap<String?, AppInstance>()

        @JvmStatic
        fun getInstance(name: String?): AppInstance =
            synchronized(instances) { instances[name] } ?: throw IllegalStateException("App $name doesn't exist.")

        @JvmStatic
        fun register(app: AppInstance) {
            synchronized(instances) {
                check(!instances.containsKey(app.name)) { "App ${app.name} already exists." }
                instances[app.name] = app
            }
        }
    }
}
