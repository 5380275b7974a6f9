// Stand-in for the transport backend: decorates an event with device metadata.
package H1

import android.os.Build

class c_2 : K1.h_2 {
    fun a(e: J1.h_2?): J1.h_2 =
        J1.h_2(e!!.a, e.b + mapOf("sdk-version" to Build.VERSION.SDK_INT.toString(), "model" to Build.MODEL))
}
