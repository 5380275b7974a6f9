package tracing

object TraceSupport {
    @JvmField var level = 0
}
