/*
 * Deletes an instance's on-disk cache directory, and throws if the deletion fails.
 */
package persistence

import android.content.Context
import com.google.firebase.firestore.J_2
import java.io.File

object FirestoreUtil {
    // An instance keeps its local cache in files/<persistence key>/<database id>.
    @JvmStatic
    fun clearPersistence(b: Any?, c: Any?, d: Any?) {
        val dir = File((b as Context).filesDir, "$d/$c")
        // deleteRecursively returns true for a directory that doesn't exist, so clearing twice
        // succeeds.
        if (!dir.deleteRecursively()) throw J_2("Failed to clear persistence in $dir")
    }
}
