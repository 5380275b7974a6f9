package base

class SessionNode(@JvmField val controller: SessionController)

class SessionController {
    @JvmField var closed = false
    @JvmField var stopping = false
}
