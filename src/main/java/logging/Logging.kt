/*
 * Holds a volatile global log level, WARN by default, and a warning logger.
 */
package logging

import android.util.Log

enum class LogLevel { DEBUG, WARN }

object LogSettings {
    @JvmField @Volatile var level = LogLevel.WARN
}

object CameraLog {
    @JvmStatic
    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
