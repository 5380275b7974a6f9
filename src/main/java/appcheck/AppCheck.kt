/*
 * Models app check tokens and their storage, and rebuilds a token either from its stored JSON or
 * from a raw token string. Both builders return null instead of throwing on any malformed input.
 */
package appcheck

import android.content.SharedPreferences
import org.json.JSONObject
import java.util.Base64
import java.util.function.Supplier

enum class TokenType { DEFAULT_APP_CHECK_TOKEN, UNKNOWN_APP_CHECK_TOKEN }

class TagLogger(@JvmField val tag: String)

class TokenStorage(@JvmField val preferences: Supplier<SharedPreferences>) {
    companion object {
        @JvmField val logger = TagLogger("TokenStorage")
    }
}

class AppCheckHandler(@JvmField val storage: TokenStorage) {
    /**
     * Volatile so that a token cached by one thread is seen by readers on other threads.
     */
    @JvmField @Volatile var cachedToken: AppCheckToken? = null
}

class AppCheckToken(@JvmField val token: String, @JvmField val receivedAt: Long, @JvmField val expiresIn: Long) {
    companion object {
        @JvmStatic
        fun deserialize(s: String): AppCheckToken? = try {
            val j = JSONObject(s)
            AppCheckToken(j.getString("token"), j.getLong("receivedAt"), j.getLong("expiresIn"))
        } catch (e: Exception) {
            null
        }

        // A raw token is a JWT: its claims carry the issue and expiry times in seconds.
        @JvmStatic
        fun fromRawToken(s: String): AppCheckToken? = try {
            val j = JSONObject(String(Base64.getUrlDecoder().decode(s.split(".")[1])))
            // expiresIn is the token's lifetime scaled to milliseconds: iat 1000 and exp 4600 give
            // 3,600,000. receivedAt uses the local clock, not iat.
            AppCheckToken(s, System.currentTimeMillis(), (j.getLong("exp") - j.getLong("iat")) * 1000)
        } catch (e: Exception) {
            null
        }
    }
}
