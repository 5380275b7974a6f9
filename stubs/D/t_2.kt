// Stand-in for the plugin's converters between Dart-side values and the database client's types.
package D

import com.google.firebase.firestore.Source
import com.google.firebase.firestore.i0_2

enum class Behavior { NONE, ESTIMATE, PREVIOUS }

object t_2 {
    @JvmStatic
    fun u(a: String?): Source = Source.valueOf(a ?: "DEFAULT")

    @JvmStatic
    fun t(b: String?): Behavior = Behavior.valueOf(b ?: "NONE")

    @JvmStatic
    fun F(s: i0_2?, b: Behavior): Any? = listOf(s!!.documents, s.source.name, b.name)
}
