/*
 * Drives DecoratedActivity through Robolectric lifecycles against the in-process VRService stub.
 * It checks how the decorator binds, registers its client, forwards lifecycle and focus state,
 * shows errors, relays server config and OEM requests, and hands out camera and asset managers.
 * The service connection is delivered through the main looper, so each test idles it before
 * reading the stub's client list. The error tests idle in timed steps to land on either side of
 * the finish delay. Camera tests start real threads, so they stop the camera and destroy the
 * activity to leave no image thread or listener behind.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.htc.vr.R;
import com.htc.vr.core.IVRCameraManager;
import com.htc.vr.core.VRClientConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import stubs.oem.CustomizedOEMApp;
import stubs.server.ServerAssetManager;
import stubs.server.ServerCameraManager;
import stubs.server.VRService;

@RunWith(RobolectricTestRunner.class)
public class VRActivityDecoratorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so the initializer block below resets the OEM
     * config before every test.
     */
    private final VRService server = VRService.get();
    {
        // The server alone, with no OEM config to pass on to its clients
        server.setOEMConfig(null);
    }
    /**
     * The cast requires the stub's default OEM service to be a CustomizedOEMApp; one test installs
     * a different one.
     */
    private final CustomizedOEMApp oem = (CustomizedOEMApp) server.getOEMService();

    /**
     * Only builds the controller; no lifecycle step has run yet.
     */
    private ActivityController<DecoratedActivity> build(boolean validate) {
        Intent intent = new Intent(app, DecoratedActivity.class).putExtra("validate", validate);
        return Robolectric.buildActivity(DecoratedActivity.class, intent);
    }

    /** Started and resumed, with the server connection delivered. */
    private ActivityController<DecoratedActivity> start(boolean validate) {
        // setup runs create, start, postCreate, resume and visible; the zero idle then runs the
        // queued connection delivery.
        ActivityController<DecoratedActivity> controller = build(validate).setup();
        idle(Duration.ZERO);
        return controller;
    }

    /**
     * Posted work runs only when the paused looper is idled; idleFor also moves the clock on, so
     * delayed messages due within duration run too.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void connectRegistersReplaysAndLeaves() throws Exception {
        ActivityController<DecoratedActivity> controller = build(false).create().start().resume();
        // Right after resume the server still has no client, so registration waits for the
        // connection that the idle delivers.
        assertTrue(server.clients().isEmpty());
        idle(Duration.ZERO);
        DecoratedActivity activity = controller.get();
        VRService.Client client = server.clients().get(0);
        assertEquals("3.1.1", client.info.getString("buildVersion"));
        assertFalse(client.info.getBoolean("validate"));
        for (String key : new String[] {"APILevel", "applicationInfo", "activityInfo"}) {
            assertTrue(key, client.info.containsKey(key));
        }
        assertTrue(client.started && client.resumed && client.focused);
        // Fixed order: connected, then the config bundle, which is empty here, then serverReady
        // with no external display.
        assertEquals(Arrays.asList("connected", "config []", "serverReady false"), activity.events);
        // While bound, the native side's connection request must succeed and be counted by the
        // server.
        assertNotNull(VRCoreBridge.mActions.makeConnection());
        assertEquals(1, server.connections().size());

        // Pause and stop must clear focused and resumed; destroy then clears started, removes the
        // client and unbinds exactly one connection.
        controller.pause().stop();
        assertFalse(client.focused || client.resumed);
        controller.destroy();
        assertFalse(client.started);
        assertTrue(server.clients().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void connectionBeforeStartIsSuspendedUntilStarted() {
        server.setDimScreen(true);
        ActivityController<DecoratedActivity> controller = build(false).create();
        // Connected while only created, the client already counts as started, but resumed and
        // focused wait for the lifecycle to reach them.
        idle(Duration.ZERO);
        VRService.Client client = server.clients().get(0);
        assertTrue(client.started);
        assertFalse(client.resumed || client.focused);
        // With dim screen set on the server, the window's brightness is forced off; the zero delta
        // demands an exact match.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF,
                controller.get().getWindow().getAttributes().screenBrightness, 0f);
        controller.start().resume();
        assertTrue(client.resumed && client.focused);
    }

    @Test
    public void disconnectTellsTheListenerAndStopsForwarding() {
        ActivityController<DecoratedActivity> controller = start(false);
        VRService.Client client = server.clients().get(0);
        // Calls the bound connection's disconnect callback directly, as the framework does when
        // the service process dies.
        shadowOf(app).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName(VRService.PACKAGE, VRService.SERVICE));
        // The listener hears finish, but the decorator does not finish the activity itself.
        assertTrue(controller.get().events.contains("finish"));
        assertFalse(controller.get().isFinishing());
        // After the disconnect, pause is no longer forwarded, so the stale client record still
        // says focused.
        controller.pause();
        assertTrue(client.focused);
        // Config lookups return null once the connection is gone.
        assertNull(controller.get().decorator.getConfigData("fadeout_duration"));
    }

    @Test
    public void withoutTheServiceGettersFallBackAndNativeGetsNoConnection() {
        ActivityController<DecoratedActivity> controller = start(false);
        VRActivityDecorator decorator = controller.get().decorator;
        shadowOf(app).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName(VRService.PACKAGE, VRService.SERVICE));
        // Each getter falls back once unbound: the native connection and every manager, plugin
        // module and model descriptor are null, and the client configuration is a default
        // instance.
        assertNull(VRCoreBridge.mActions.makeConnection());
        assertEquals(new VRClientConfiguration(), decorator.getClientConfiguration());
        assertNull(decorator.getCompositorManager());
        assertNull(decorator.getCameraManager());
        assertNull(decorator.getAssetManager());
        assertNull(decorator.getPluginModule("InputMapper"));
        assertNull(decorator.getControllerModelFileDescriptor(1));
    }

    /**
     * Both eye views must show the message; the activity still runs at 4.9 s and is finishing by
     * 5.0 s, so the finish is due in that last 100 ms.
     */
    private void assertErrorScreenThenFinish(DecoratedActivity activity, String message) {
        assertEquals(message, ((TextView) activity.findViewById(R.id.left)).getText().toString());
        assertEquals(message, ((TextView) activity.findViewById(R.id.right)).getText().toString());
        idle(Duration.ofMillis(4900));
        assertFalse(activity.isFinishing());
        idle(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsupportedApiRangeShowsErrorAndFinishes() {
        // The server allows only API levels 2 to 3, so this client is refused and never
        // registered.
        server.setApiRange(2, 3);
        DecoratedActivity activity = start(false).get();
        assertErrorScreenThenFinish(activity, "Api1 is not supported by the server: min=2 max=3");
        assertTrue(server.clients().isEmpty());
    }

    @Test
    public void failedBindShowsErrorAndFinishes() {
        // Robolectric makes binding to the service fail, which must lead to the bind error screen.
        shadowOf(app).declareComponentUnbindable(new ComponentName(VRService.PACKAGE, VRService.SERVICE));
        DecoratedActivity activity = start(false).get();
        assertErrorScreenThenFinish(activity, "Could not bind VRService");
    }

    @Test
    public void validationIsRefusedAndOnlyANonValidatingClientFinishes() throws Exception {
        // A validating client is refused right after connecting: the listener hears finish, yet
        // the activity is not finished.
        DecoratedActivity validating = start(true).get();
        assertTrue(server.clients().get(0).info.getBoolean("validate"));
        assertEquals(Arrays.asList("connected", "finish"), validating.events);
        assertFalse(validating.isFinishing());

        DecoratedActivity plain = start(false).get();
        // finishClients runs on another thread as a binder call would; after join and idle,
        // "finish" without the "!" marker shows the event was moved to the UI thread.
        Thread binder = new Thread(server::finishClients);
        binder.start();
        binder.join();
        idle(Duration.ZERO);
        assertTrue(plain.events.contains("finish"));
        assertTrue(plain.isFinishing());
        // Finishing the clients leaves the validating activity running.
        assertFalse(validating.isFinishing());
    }

    @Test
    public void configComesFromTheServerAndIsNullBeforeConnection() {
        server.putConfig("overlay_property", "{}");
        Bundle display = new Bundle();
        display.putInt("fps", 75);
        server.putConfigBundle("display", display);
        // The config was put on the server before the activity connects.
        ActivityController<DecoratedActivity> controller = build(false).create();
        VRActivityDecorator decorator = controller.get().decorator;
        // Before the connection is delivered, the config getters return null.
        assertNull(decorator.getConfigData("overlay_property"));
        assertNull(decorator.getConfigBundle("display"));

        idle(Duration.ZERO);
        assertEquals("{}", decorator.getConfigData("overlay_property"));
        assertEquals(75, decorator.getConfigBundle("display").getInt("fps"));
        assertNull(decorator.getConfigData("fadeout_duration"));
        // A server-side change shows up on the next getter call with no idle in between.
        server.setClientConfiguration(new VRClientConfiguration(true, false));
        assertEquals(new VRClientConfiguration(true, false), decorator.getClientConfiguration());
        // The new key reaches the decorator's OEM config bundle and fires onConfigChanged, whose
        // sorted key list now holds all three entries.
        server.putConfig("fadeout_duration", "500");
        assertEquals("500", decorator.getConfigData("fadeout_duration"));
        assertEquals("500", decorator.mOEMConfigBundle.getString("fadeout_duration"));
        assertTrue(controller.get().events.contains("config [display, fadeout_duration, overlay_property]"));
    }

    @Test
    public void oemRegistersWhileResumedAndGetsScreenshots() throws Exception {
        // A resumed client registers once with the OEM service.
        ActivityController<DecoratedActivity> controller = start(false);
        assertEquals(1, oem.clients().size());
        // The request reaches the listener and its screenshot reply reaches the OEM stub without
        // any idle.
        oem.requestScreenshot(2);
        assertTrue(controller.get().events.contains("screenshot 2"));
        assertEquals(1, oem.screenshots().size());
        assertTrue(oem.startScreenRecord(null, 1));
        assertTrue(controller.get().events.contains("record 1"));

        // Pausing unregisters from the OEM service and resuming registers again.
        controller.pause();
        assertTrue(oem.clients().isEmpty());
        controller.resume();
        assertEquals(1, oem.clients().size());
    }

    @Test
    public void oemRequestsFromANonSystemAppAreRefused() throws Exception {
        // Per the test name this OEM app is not a system app: it may register, but its screenshot
        // and record requests are refused and never reach the listener.
        CustomizedOEMApp other = CustomizedOEMApp.install(app, "com.example.oem", 10901, false);
        server.setOEMService(other);
        DecoratedActivity activity = start(false).get();
        assertEquals(1, other.clients().size());
        other.requestScreenshot(2);
        assertFalse(other.startScreenRecord(null, 1));
        assertFalse(other.stopScreenRecord());
        assertEquals(Arrays.asList("connected", "config []", "serverReady false"), activity.events);
        assertTrue(other.screenshots().isEmpty());
    }

    @Test
    public void olderServerGetsTheLegacyOemCalls() throws Exception {
        // A lower installed versionCode for the server package makes the decorator use the legacy
        // OEM call, held as a single legacyClient that pause clears.
        PackageInfo pi = app.getPackageManager().getPackageInfo(VRService.PACKAGE, 0);
        pi.versionCode = 3000002;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ActivityController<DecoratedActivity> controller = start(false);
        assertTrue(oem.clients().isEmpty());
        assertNotNull(oem.legacyClient());
        controller.pause();
        assertNull(oem.legacyClient());
    }

    @Test
    public void remoteCameraManagerUsesTheServerCamera() {
        ActivityController<DecoratedActivity> controller = start(false);
        // Given the server's camera manager, the factory returns the remote variant.
        VRClientCameraManager.initVRCameraManager(controller.get(), controller.get().decorator.getCameraManager());
        VRClientCameraManager manager = VRClientCameraManager.getVRCameraManager();
        assertTrue(manager instanceof RemoteVRCameraManager);
        manager.initCameraResource();
        manager.onServiceConnected();
        assertEquals(ServerCameraManager.WIDTH, manager.getCameraImageWidth());
        assertEquals(ServerCameraManager.HEIGHT, manager.getCameraImageHeight());
        assertEquals(ImageFormat.YUV_420_888, manager.getCameraImageFormat());

        // Starting registers one image surface with the server camera, and pausing the activity
        // removes it before stopCameraFromNative is called.
        assertTrue(manager.startCameraFromNative());
        ServerCameraManager.Camera camera = server.getCameraManager().getCamera();
        assertEquals(1, camera.surfaces().size());
        controller.pause();
        assertTrue(camera.surfaces().isEmpty());
        manager.stopCameraFromNative();
        controller.stop().destroy();
        // After destroy no camera listener may remain on the server.
        assertEquals(0, server.getCameraManager().listenerCount());
    }

    /** The live thread that delivers the remote camera's images, or null. */
    private static HandlerThread imageReaderThread() {
        // Scans every live thread by name; a non-null result means the image thread is still
        // running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CameraBackgroundForImageReader") && thread.isAlive()) {
                return (HandlerThread) thread;
            }
        }
        return null;
    }

    @Test
    public void remoteCameraStopsWithAFrameQueued() throws Exception {
        ActivityController<DecoratedActivity> controller = start(false);
        VRClientCameraManager.initVRCameraManager(controller.get(), controller.get().decorator.getCameraManager());
        VRClientCameraManager manager = VRClientCameraManager.getVRCameraManager();
        manager.initCameraResource();
        assertTrue(manager.startCameraFromNative());
        ServerCameraManager.Camera camera = server.getCameraManager().getCamera();
        Surface surface = camera.surfaces().get(0);

        // The image thread is busy until the stop has unregistered and waits for that thread; the
        // server's next frame is queued behind it.
        Thread stop = new Thread(manager::stopCameraFromNative);
        // The posted task holds the image thread until the surface is unregistered and the
        // stopping thread is WAITING, with a five-second cap so a wrong order cannot hang the
        // test.
        new Handler(imageReaderThread().getLooper()).post(() -> {
            long end = System.nanoTime() + 5_000_000_000L;
            while (!(camera.surfaces().isEmpty() && stop.getState() == Thread.State.WAITING)
                    && System.nanoTime() < end) {
                Thread.yield();
            }
        });
        // Posting a frame queues an image for the busy thread, so the stop must complete with that
        // frame still pending.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        stop.start();
        // The stop must end within five seconds and leave no image thread alive.
        stop.join(5000);
        assertFalse(stop.isAlive());
        assertNull(imageReaderThread());
        manager.releaseCameraResource();
        controller.pause().stop().destroy();
    }

    @Test
    public void remoteCameraStartsBeforeAnyGetterAndAgainAfterAFailedStart() throws Exception {
        ActivityController<DecoratedActivity> controller = start(false);
        VRClientCameraManager.initVRCameraManager(controller.get(), controller.get().decorator.getCameraManager());
        RemoteVRCameraManager manager = (RemoteVRCameraManager) VRClientCameraManager.getVRCameraManager();
        manager.initCameraResource();
        ServerCameraManager.Camera camera = server.getCameraManager().getCamera();

        // The server's camera refuses the image surface: the start fails
        manager.mListener.onCameraAvailable(new ServerCameraManager.Camera() {
            @Override
            public void registerImageUpdateSurface(IBinder token, Surface surface) {
                throw new IllegalStateException("camera busy");
            }
        });
        // No size or format getter has been called before this start.
        assertFalse(manager.startCameraFromNative());

        // Once the camera takes it, the camera starts
        manager.mListener.onCameraAvailable(camera);
        // The real camera, delivered after the failure, must let a second start succeed with one
        // surface.
        assertTrue(manager.startCameraFromNative());
        assertEquals(1, camera.surfaces().size());
        manager.stopCameraFromNative();
        assertTrue(camera.surfaces().isEmpty());
        manager.releaseCameraResource();
        controller.pause().stop().destroy();
    }

    @Test
    public void createdCameraManagerStartsAndStopsItsOwnCamera() {
        ActivityController<DecoratedActivity> controller = start(false);
        IVRCameraManager service = controller.get().decorator.getCameraManager();
        VRClientCameraManager.initVRCameraManager(controller.get(), service);
        // create builds a manager of its own on the same service, apart from the one
        // initVRCameraManager installed.
        VRClientCameraManager manager = VRClientCameraManager.create(controller.get(), service);
        manager.initCameraResource();
        assertTrue(manager.startCameraFromNative());
        ServerCameraManager.Camera camera = server.getCameraManager().getCamera();
        assertEquals(1, camera.surfaces().size());
        // Not resumed: once the service is connected, this manager's camera stops
        manager.onServiceConnected();
        assertTrue(camera.surfaces().isEmpty());
        manager.releaseCameraResource();
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutServerCameraManagerTheLocalCameraIsUsed() {
        // One back-facing local camera with a 640x480 YUV output and intrinsics whose first value
        // is 320.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION,
                new float[] {320f, 320f, 320f, 240f, 0f});
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        DecoratedActivity activity = start(false).get();

        // A null service makes the factory use OldVRCameraManager, which reads the local camera.
        VRClientCameraManager.initVRCameraManager(activity, null);
        VRClientCameraManager manager = VRClientCameraManager.getVRCameraManager();
        assertTrue(manager instanceof OldVRCameraManager);
        assertFalse(manager.hasCameraBinder());
        assertEquals(640, manager.getCameraImageWidth());
        assertEquals(480, manager.getCameraImageHeight());
        // The first intrinsic comes back exactly as set.
        assertEquals(320f, manager.getCameraIntrinsic()[0], 0f);
    }

    @Test
    public void controllerModelArchiveIsServedAndUnzipped() throws Exception {
        DecoratedActivity activity = start(false).get();
        // The decorator fetches the controller model archive from the server's asset stub.
        AssetFileDescriptor afd = activity.decorator.getControllerModelFileDescriptor(1);
        // ZipFileUtils exposes Readme.txt as readme and the other entries under their archive
        // paths in fileMap.
        ZipFileUtils zip = new ZipFileUtils(afd.createInputStream());
        assertTrue(zip.readme.startsWith("Controller model " + ServerAssetManager.MODEL));
        String obj = new String(zip.fileMap.get("Overlay/" + ServerAssetManager.MODEL + ".obj"));
        assertTrue(obj.startsWith("mtllib " + ServerAssetManager.MODEL + ".mtl"));
        assertTrue(zip.fileMap.containsKey("Overlay/" + ServerAssetManager.MODEL + ".mtl"));
    }

    @Test
    public void readmeLongerThanOneChunkIsKeptWhole() throws Exception {
        // 100 lines of 38 to 40 bytes each add up to 3892 bytes, which the test name counts as
        // more than one chunk.
        StringBuilder readme = new StringBuilder();
        for (int i = 1; i <= 100; i++) {
            readme.append("Line ").append(i).append(" of the controller model readme\n");
        }
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(archive)) {
            out.putNextEntry(new ZipEntry("Readme.txt"));
            out.write(readme.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The whole readme must come back unchanged, with no part of it dropped between reads.
        ZipFileUtils zip = new ZipFileUtils(new ByteArrayInputStream(archive.toByteArray()));
        assertEquals(readme.toString(), zip.readme);
    }
}
