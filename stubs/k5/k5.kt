// Stand-in for the Flutter engine boundary: the binary messenger and message codec types, a
// codec that writes plain values by type and other objects by id, and an engine that records
// each message and answers it through the handler registered for its channel.
package k5

import binary.BinaryReply
import binary.Messenger
import messaging.MessageCodec
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

interface f_2 : Messenger

interface m_2 : MessageCodec

open class StandardCodec : m_2 {
    private val instances = ArrayList<Any>()

    override fun encode(message: Any?): ByteBuffer? {
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decode(message: ByteBuffer?): Any? {
        if (message == null) return null
        val bytes = ByteArray(message.remaining())
        message.duplicate().get(bytes)
        return read(DataInputStream(ByteArrayInputStream(bytes)))
    }

    /**
     * Flutter's StandardMessageCodec differs from this codec in two ways. It decodes a small Int
     * back as an Integer, where this codec gives a Long. It throws IllegalArgumentException for an
     * unsupported value, where this codec stores the object in its own list and writes its index.
     */
    private fun write(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.writeByte(0)
            is Boolean -> { out.writeByte(1); out.writeBoolean(value) }
            is Int, is Long -> { out.writeByte(2); out.writeLong((value as Number).toLong()) }
            is Double -> { out.writeByte(3); out.writeDouble(value) }
            is String -> { out.writeByte(4); out.writeUTF(value) }
            is List<*> -> { out.writeByte(5); out.writeInt(value.size); value.forEach { write(out, it) } }
            is Map<*, *> -> {
                out.writeByte(6); out.writeInt(value.size)
                value.forEach { (k, v) -> write(out, k); write(out, v) }
            }
            else -> {
                out.writeByte(7)
                out.writeInt(synchronized(instances) {
                    instances.indexOfFirst { it === value }.takeIf { it >= 0 } ?: instances.size.also { instances.add(value) }
                })
            }
        }
    }

    private fun read(input: DataInputStream): Any? = when (input.readByte().toInt()) {
        0 -> null
        1 -> input.readBoolean()
        2 -> input.readLong()
        3 -> input.readDouble()
        4 -> input.readUTF()
        5 -> ArrayList((0 until input.readInt()).map { read(input) })
        6 -> HashMap<Any?, Any?>().also { map -> repeat(input.readInt()) { map[read(input)] = read(input) } }
        else -> synchronized(instances) { instances[input.readInt()] }
    }
}

class Engine : f_2 {
    @JvmField val sent = ArrayList<Pair<String, ByteBuffer?>>()
    @JvmField val handlers = HashMap<String, (ByteBuffer?) -> ByteBuffer?>()

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) {
        synchronized(sent) { sent.add(channel to message) }
        callback?.reply(handlers[channel]?.invoke(message))
    }
}
