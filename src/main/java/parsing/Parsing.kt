/*
 * Parses emoji metadata from a byte buffer, advancing the buffer's position.
 */
package parsing

import java.nio.ByteBuffer

class Metadata(@JvmField val version: Int, @JvmField val codepoints: IntArray)

object MetadataParser {
    // Layout: version, count, then count code points, all 32-bit big-endian.
    @JvmStatic
    fun parse(b: ByteBuffer): Metadata {
        val version = b.int
        val n = b.int
        // Rejects a negative count or one larger than the ints remaining: 12 bytes left allow at
        // most 3 code points.
        require(n in 0..b.remaining() / 4) { "Bad metadata count $n" }
        return Metadata(version, IntArray(n) { b.int })
    }
}
