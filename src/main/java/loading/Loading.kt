/*
 * Memory-maps a content URI read-only. It returns null if the URI can't be opened, isn't a file
 * stream or can't be mapped.
 */
package loading

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object LoaderCallback {
    @JvmStatic
    fun mapFile(c: Context, uri: Uri): ByteBuffer? = runCatching {
        (c.contentResolver.openInputStream(uri) as FileInputStream).channel.use {
            it.map(FileChannel.MapMode.READ_ONLY, 0, it.size())
        }
    }.getOrNull()
}
