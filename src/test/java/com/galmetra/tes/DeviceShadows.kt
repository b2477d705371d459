package com.galmetra.tes

import android.hardware.Camera
import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaRecorder
import stubserver.StubServer
import java.io.File

/** The device's camera here: a picture taken is an image, where Robolectric's camera gives none. */
@Suppress("DEPRECATION")
@Implements(Camera::class)
class CapturingCamera : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        jpeg?.onPictureTaken(StubServer.drawCode("1234"), camera)
    }
}

/** The device's recorder here: a stopped recording leaves bytes in its file, where Robolectric's leaves none. */
@Implements(MediaRecorder::class)
class RecordingMediaRecorder : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        super.stop()
        File(outputPath).writeBytes(ByteArray(4096) { it.toByte() })
    }
}
