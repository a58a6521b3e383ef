/*
 * Exercises capture with native graphics: an OEM app's screenshot and screen record requests
 * passed through the VR service, the record flag that writes an MP4 under Movies, and the muxer
 * keeping samples fed before recording stops. await polls a condition up to 300 times, idling the
 * main looper and sleeping 10 ms each round, so that work on other threads can post its results
 * back. After about 3 s it returns the condition's last value, which lets the caller's assert
 * report the failure.
 */
package com.htc.vr.sdk;

import static com.htc.vr.sdk.VRActivityTest.startRendering;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;

import com.htc.vr.sdk.tools.AudioEncoder;
import com.htc.vr.sdk.tools.MediaMuxerWrapper;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import stubs.oem.CustomizedOEMApp;
import stubs.runtime.NativeRuntime;
import stubs.server.VRService;

/** OEM screenshot and screen record requests, and the runtime's own MP4 recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VROemCaptureTest {

    private static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.call();
    }

    @Test
    public void oemScreenshotAndScreenRecordReachThePlatform() throws Exception {
        ActivityController<VRActivity> controller = startRendering();
        final CustomizedOEMApp oem = (CustomizedOEMApp) VRService.get().getOEMService();

        // Screenshot: the platform mirrors one rendered frame and sends it back to the OEM
        oem.requestScreenshot(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The screenshot arrives asynchronously, so it is polled for rather than read at once.
        assertTrue(await(() -> !oem.screenshots().isEmpty()));
        Bitmap shot = oem.screenshots().get(0);
        // The shot is as wide as the activity's display in pixels.
        assertEquals(controller.get().getResources().getDisplayMetrics().widthPixels, shot.getWidth());
        // The virtual display used for the shot is released afterwards.
        assertTrue(await(() -> NativeRuntime.getVirtualDisplays().isEmpty()));

        // Screen record: the OEM's surface becomes a virtual display until it stops
        Surface target = ImageReader.newInstance(640, 360, PixelFormat.RGBA_8888, 2).getSurface();
        assertTrue(oem.startScreenRecord(target, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Native keeps the recording surface as the value of a virtual display entry.
        assertTrue(NativeRuntime.getVirtualDisplays().containsValue(target));
        assertTrue(oem.stopScreenRecord());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeRuntime.getVirtualDisplays().isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void recordFlagRecordsTheMirrorUnderMovies() throws Exception {
        NativeRuntime.setRecordFlag(true);
        // Registers with Robolectric an AVC encoder that copies input to output, so that the
        // recorder finds a video codec.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ActivityController<VRActivity> controller = startRendering();
        // Robolectric's codec gives no input surface, so native refuses to mirror into it
        assertTrue(NativeRuntime.getVirtualDisplays().isEmpty());
        controller.pause().stop().destroy();
        // listFiles returns null when Movies does not exist, which would end the test with a
        // NullPointerException here.
        File[] movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, movies.length);
        // The name is Record_, eight digits, a dash, six digits and .mp4.
        assertTrue(movies[0].getName().matches("Record_\\d{8}-\\d{6}\\.mp4"));
    }

    @Test
    public void stoppedRecordingKeepsEverySample() throws Exception {
        // A pass-through AAC encoder lets AudioEncoder create its codec under Robolectric.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio.mp4");
        MediaMuxerWrapper muxer = new MediaMuxerWrapper(file.getPath());
        AudioEncoder encoder = new AudioEncoder(muxer);
        // prepare comes before any encode call.
        muxer.prepare();
        // Three samples of 4 bytes are fed, and the recording stops as soon as it starts
        for (int i = 0; i < 3; i++) {
            // Timestamps 0, 1000 and 2000, one per sample.
            encoder.encode(ByteBuffer.wrap(new byte[] {1, 2, 3, 4}), 4, i * 1000L);
        }
        muxer.startRecording();
        muxer.stopRecording();
        // 3 × 4 = 12 bytes: every sample fed before the start is written, even though stop follows
        // at once.
        assertEquals(12, file.length());
    }
}
