/*
 * Wraps a user's uid string, with equality and hashing based on uid alone.
 */
package auth

data class UserId(@JvmField val uid: String)
