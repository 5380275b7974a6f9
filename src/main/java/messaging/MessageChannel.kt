/*
 * Sends codec-encoded messages on a named channel and decodes binary replies back into objects for
 * the caller.
 */
package messaging

import binary.BinaryReply
import binary.Messenger
import java.nio.ByteBuffer

interface MessageCodec {
    fun encode(message: Any?): ByteBuffer?
    fun decode(message: ByteBuffer?): Any?
}

fun interface Reply {
    fun reply(message: Any?)
}

open class MessageChannel(
    @JvmField val messenger: Messenger?,
    @JvmField val name: String,
    @JvmField val codec: MessageCodec,
    @JvmField val taskQueue: Any?
) {
    fun send(message: Any?, reply: Reply?) {
        // When reply is null, no binary callback is registered. messenger must be non-null, or
        // this throws NullPointerException.
        messenger!!.send(name, codec.encode(message), reply?.let { BinaryReply { answer -> it.reply(codec.decode(answer)) } })
    }
}
