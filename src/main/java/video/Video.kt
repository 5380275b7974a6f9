/*
 * Names the recorder that a stop request targets.
 */
package video

class StopRequest(@JvmField val recorder: recording.RecorderCore)
