/*
 * Describes font fetch results and a loader that fetches font info for its context. The loader's
 * cleanUp drops the load callback under its lock.
 */
package emoji

import android.content.Context
import android.net.Uri

class FontInfo(@JvmField val resultCode: Int, @JvmField val uri: Uri)

interface LoadCallback {
    fun onLoaded(r: emojimeta.MetadataRepository)

    fun onFailed(e: Throwable)
}

class FontMetadataLoader(@JvmField val context: Context, private val fetch: (Context) -> FontInfo) {
    @JvmField val lock = Any()
    @JvmField var callback: LoadCallback? = null

    fun retrieveFontInfo() = fetch(context)

    fun cleanUp() = synchronized(lock) { callback = null }
}
