package base

open class Holder(
    @JvmField var first: Any? = null,
    @JvmField var second: Any? = null,
    @JvmField var third: Any? = null,
    @JvmField var fourth: Any? = null
)
