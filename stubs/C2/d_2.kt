// Stand-in for the plugin's error helper: sends an exception to the callback's error method.
package C2

import io.flutter.plugins.firebase.auth.u_2

object d_2 {
    @JvmStatic
    fun I(callback: u_2, e: Exception) {
        callback.c(e)
    }
}
