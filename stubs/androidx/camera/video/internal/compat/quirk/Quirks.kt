// Stands in for the camera library's video quirk: stop the encoder surface before the encoder.
package androidx.camera.video.internal.compat.quirk

/**
 * This is an empty class here. It is not a Quirk and has none of CameraX's static load check.
 */
class DeactivateEncoderSurfaceBeforeStopEncoderQuirk
