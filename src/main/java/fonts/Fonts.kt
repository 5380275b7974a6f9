/*
 * Supplies a replaceable typeface factory and an interface for receiving a typeface.
 */
package fonts

import android.content.Context
import android.graphics.Typeface
import emoji.FontInfo
import java.io.File

fun interface TypefaceHolder {
    fun setTypeface(t: Typeface?)
}

fun interface TypefaceFactory {
    fun createFromFonts(c: Context, fonts: Array<FontInfo>, style: Int): Typeface?
}

object TypefaceLoader {
    // Copies the font into the cache, loads it from there and deletes the copy.
    @JvmField var impl = TypefaceFactory { c, fonts, style ->
        val f = File.createTempFile("font", null, c.cacheDir)
        // Any failure inside this block yields null, including an empty fonts array, a null stream
        // or an unreadable font. The copy is deleted in every case.
        runCatching {
            c.contentResolver.openInputStream(fonts[0].uri)!!.use { i -> f.outputStream().use { i.copyTo(it) } }
            Typeface.create(Typeface.createFromFile(f), style)
        }.getOrNull().also { f.delete() }
    }
}
