/*
 * Defines a four-slot mutable holder used as a base class, plus session and store handles that
 * only carry their fields.
 */
package base

open class Holder(
    @JvmField var first: Any? = null,
    @JvmField var second: Any? = null,
    @JvmField var third: Any? = null,
    @JvmField var fourth: Any? = null
)

class SessionNode(@JvmField val controller: SessionController)

class SessionController {
    @JvmField var closed = false
    @JvmField var stopping = false
}

class StoreHandle(@JvmField val backend: Any?)
