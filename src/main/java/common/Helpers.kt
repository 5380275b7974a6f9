/*
 * Logs warnings, and forwards an exception to a callback, doing nothing when that callback is
 * null.
 */
package common

import android.util.Log
import io.flutter.plugins.firebase.auth.u_2

object Helpers {
    @JvmStatic
    fun logWarning(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun sendError(callback: u_2?, e: Exception) {
        callback?.c(e)
    }
}
