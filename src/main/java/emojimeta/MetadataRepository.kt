/*
 * Pairs a loaded typeface with its parsed emoji metadata.
 */
package emojimeta

import android.graphics.Typeface
import parsing.Metadata

class MetadataRepository(@JvmField val typeface: Typeface, @JvmField val metadata: Metadata)
