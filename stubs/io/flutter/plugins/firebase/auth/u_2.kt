// Stand-in for the plugin's result callback: a(result) on success, c(error) on failure.
package io.flutter.plugins.firebase.auth

interface u_2 {
    fun a(result: Any?)

    fun c(error: Throwable)
}
