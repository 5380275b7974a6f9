// Stand-ins for the WebView client proxy, its Dart-side API (sends each event on its channel) and
// the reply handler that turns a channel reply into a result.
package z5

import android.net.http.SslError
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import messaging.Reply
import o5.D_2

class c0_2(@JvmField val a: j_2) : WebViewClient()

class j_2(@JvmField val a: B.l_2) {
    fun b(c: c0_2, v: WebView?, x: Message?, y: Message?, cb: D_2) = send("onFormResubmission", c, v, x, y, cb)

    fun l(c: c0_2, v: WebView?, x: SslErrorHandler?, y: SslError?, cb: D_2) = send("onReceivedSslError", c, v, x, y, cb)

    fun j(c: c0_2, v: WebView?, x: WebResourceRequest?, y: WebResourceResponse?, cb: D_2) =
        send("onReceivedHttpError", c, v, x, y, cb)

    private fun send(method: String, c: c0_2, v: WebView?, x: Any?, y: Any?, cb: D_2) {
        S3.v_2(a.c as k5.f_2?, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.$method", a.n(), null)
            .M(O5.j_2.J(arrayOf(c, v, x, y)), J_2(13, cb))
    }
}

class ChannelError(@JvmField val code: String?, message: String?, @JvmField val details: Any?) : RuntimeException(message)

class J_2(private val k: Int, private val cb: D_2) : Reply {
    override fun reply(message: Any?) {
        when (k) {
            // The error text leaves out the channel name, and any non-null reply that is not a
            // list succeeds; generated pigeon code names the channel and fails such replies.
            13 -> cb(
                if (message == null) {
                    Result.failure<Unit>(ChannelError("channel-error", "Unable to establish connection on channel.", null))
                } else if (message is List<*> && message.size > 1) {
                    Result.failure<Unit>(ChannelError(message[0] as String?, message[1] as String?, message.getOrNull(2)))
                } else {
                    Result.success(Unit)
                }
            )
        }
    }
}
