/*
 * Declares an owner marker type and a job that binds a dispatcher to its owner.
 */
package activity

interface Owner

class Dispatcher2

class Job(@JvmField val dispatcher: Dispatcher2, @JvmField val owner: Owner)
