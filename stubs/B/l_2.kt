// Stand-in for the proxy API registrar: the engine messenger and the codec its channels use.
package B

import binary.Messenger

class l_2(@JvmField val c: Messenger?, private val codec: k5.m_2) {
    fun n(): k5.m_2 = codec
}
