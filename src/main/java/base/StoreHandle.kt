package base

class StoreHandle(@JvmField val backend: Any?)
