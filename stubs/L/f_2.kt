// Stand-in for a second host API channel handler: holds the API implementation it forwards calls to.
package L

class f_2(@JvmField val a: K.Api)
