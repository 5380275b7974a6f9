// Stand-in for the maps plugin's generated pigeon code: its codec, a tile location and the reply
// that hands the Dart side's answer to the waiting holder.
package io.flutter.plugins.googlemaps

import k5.StandardCodec
import messaging.MessageCodec
import messaging.Reply
import tiles.PigeonHolder

class u0_2

object G_2 {
    @JvmField val d: MessageCodec = StandardCodec()
}

class D_2(@JvmField val kind: Int, @JvmField val holder: PigeonHolder, @JvmField val channel: String) : Reply {
    override fun reply(message: Any?) {
        when (kind) {
            0 -> {
                val l = message as? List<*>
                when {
                    l == null -> holder.result.setException(IllegalStateException("Unable to establish connection on channel: '$channel'."))
                    l.size > 1 -> holder.result.setException(IllegalStateException("${l[0]}: ${l[1]}"))
                    l.firstOrNull() == null -> holder.result.setException(IllegalStateException("null-error: Flutter api returned null value for non-null return value."))
                    else -> holder.result.set(l[0])
                }
            }
        }
    }
}
