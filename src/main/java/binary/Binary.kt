/*
 * Declares callbacks for sending raw byte messages on named channels and for receiving replies or
 * lists.
 */
package binary

import java.nio.ByteBuffer

fun interface BinaryReply {
    fun reply(message: ByteBuffer?)
}

interface Messenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)
}

fun interface ListReceiver {
    fun receive(list: ArrayList<*>?)
}
