/*
 * Pairs an api object with an id.
 */
package pigeon

class PigeonArgs(@JvmField val api: Any?, @JvmField val id: Any?)
