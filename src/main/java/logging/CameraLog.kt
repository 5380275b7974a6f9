package logging

import android.util.Log

object CameraLog {
    @JvmStatic
    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
