// Stand-in for the basic message channel.
package S3

import messaging.MessageChannel
import messaging.Reply

class v_2(messenger: k5.f_2?, name: String, codec: k5.m_2, taskQueue: Any?) : MessageChannel(messenger, name, codec, taskQueue) {
    fun M(message: Any?, reply: Reply?) = send(message, reply)
}
