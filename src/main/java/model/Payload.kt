/*
 * Base type for result payloads passed to listeners.
 */
package model

open class Payload
