/*
 * Runs overlay scenarios against a real VRActivity under Robolectric, with the native runtime and
 * the server's overlay manager replaced by stubs. Each test starts the activity and waits for its
 * SurfaceView. Most then make it render-ready by emitting a surface change, and only after that
 * create PanelOverlayService, so the service connects to a resumed activity. Input is injected as
 * the runtime would inject it, by calling the activity's overlay connector, which is fetched by
 * reflection. Results are read back from the native stub's per-overlay state, keyed by the
 * activity's identity hash and the overlay id. The main looper is idled explicitly wherever
 * callbacks are posted to it.
 */
package com.htc.vr.sdk.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.htc.vr.sdk.VR;
import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRActivity;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.VRPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.overlay.OverlayServiceManager;
import stubs.runtime.NativeRuntime;

/**
 * Overlay services against a running VR activity: the overlay app's service binds the VR server's
 * overlay manager, which hands its requests to the activity's overlay connector and relays the
 * activity's events back. The test plays the runtime where it calls the connector from native.
 */
@RunWith(RobolectricTestRunner.class)
public class VROverlayServiceTest {
    /**
     * Event type codes handed to onButtonEvent for a press and a release; the out-of-bound
     * listener gets the release code back unchanged.
     */
    private static final int PRESS = 3000;
    private static final int RELEASE = 3001;
    /**
     * The trigger's input id, which clicks without first being added through
     * onDefaultTriggerIdChanged.
     */
    private static final int TRIGGER = VRInputId.Trigger.getValue();

    private ActivityController<VRActivity> mController;
    private VRActivity mActivity;
    /**
     * The activity's identity hash, the key under which the native stub keeps this activity's
     * overlays and gaze bitmap.
     */
    private int mContextId;
    /**
     * Filled by the panel buttons' click listeners; JUnit creates a new test instance per method,
     * so each test starts with an empty list.
     */
    private final List<String> mClicks = new ArrayList<>();

    @Before
    public void startVrActivity() {
        mController = Robolectric.buildActivity(VRActivity.class).setup();
        mActivity = mController.get();
        mContextId = System.identityHashCode(mActivity);
        // The SurfaceView is not there right after setup: up to 50 steps of 100 ms of looper time,
        // 5 seconds in all, pass before the assertion fails.
        for (int i = 0; i < 50 && vrSurface() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull("rendering set up its VR surface", vrSurface());
    }

    private SurfaceView vrSurface() {
        return find(mActivity.getWindow().getDecorView(), SurfaceView.class);
    }

    /**
     * Depth-first search that checks the view itself first and returns the first match in child
     * order, or null when none exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void finishVrActivity() throws InterruptedException {
        // Skips teardown for tests that already destroyed the activity themselves.
        if (!mActivity.isDestroyed()) {
            mController.pause().stop().destroy();
        }
        // The native render loop stops on its own thread, so the test polls for up to 5 seconds of
        // real time (500 x 10 ms) before the next test begins.
        for (int i = 0; i < 500 && NativeRuntime.isRendering(); i++) {
            Thread.sleep(10);
        }
    }

    /** The window system gives the VR surface its buffer: the render loop runs and reports the client ready. */
    private void renderReady() throws InterruptedException {
        // Counts earlier ready events first, so a report from before this surface change cannot
        // satisfy the wait.
        final int before = clientReadyEvents();
        shadowOf(vrSurface()).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1440, 1600);
        awaitOnMain(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return clientReadyEvents() > before;
            }
        });
    }

    /** How often the activity's overlay connector told the overlay manager it is ready. */
    private static int clientReadyEvents() {
        // Counts how often the stub manager recorded that event name; each ready report adds one.
        return java.util.Collections.frequency(OverlayServiceManager.sInstance.getEvents(), "triggerClientReady");
    }

    /** Runs the main looper until what the render thread posts there has made the condition true. */
    private static void awaitOnMain(BooleanSupplier condition) throws InterruptedException {
        // Idles before each check because the render thread posts its results to the main looper;
        // 500 rounds with 10 ms real sleeps allow about 5 seconds.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The activity's overlay connector, which the runtime calls from native. */
    private VROverlayServiceManagerDecorator connector() throws Exception {
        // Reflects down three private fields, activity mVR, VR mVRPlatform and VRPlatform
        // mConnector; the final cast fails if the platform holds another connector type.
        Object vr = field(VRActivity.class, "mVR", mActivity);
        Object platform = field(VR.class, "mVRPlatform", vr);
        return (VROverlayServiceManagerDecorator) field(VRPlatform.class, "mConnector", platform);
    }

    private static Object field(Class<?> owner, String name, Object target) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a gaze rest for its dwell time (VRGaze steps every 10 ms on the main looper). */
    private static void dwell() {
        // 110 steps of 10 ms give 1.1 seconds of looper time, so any dwell up to that length
        // completes.
        for (int i = 0; i < 110; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static PanelOverlayService startService(VROverlayType type) {
        // The static type must be set before create, since onVROverlayResume reads it; idling
        // afterwards lets the main-looper callbacks of the connection run before the test reads
        // mOverlay.
        PanelOverlayService.sType = type;
        PanelOverlayService service = Robolectric.buildService(PanelOverlayService.class).create().get();
        idle();
        return service;
    }

    private Map<String, Object> nativeOverlay(VROverlay overlay) {
        // The stub's state map for one overlay of this activity, with keys such as flag, shown,
        // size, pose, alpha and eglImage.
        return NativeRuntime.getOverlayState(mContextId, overlay.getOverlayId());
    }

    /** A panel of two 200x100 buttons, "top" above "bottom"; a click is noted by the button's text. */
    private LinearLayout panel(Button... out) {
        LinearLayout panel = new LinearLayout(mActivity);
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 2; i++) {
            final Button button = new Button(mActivity);
            button.setText(i == 0 ? "top" : "bottom");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClicks.add(button.getText().toString());
                }
            });
            // Fixed 200x100 params stack into a 200x200 panel, the size the bitmap and image
            // checks expect.
            panel.addView(button, new LinearLayout.LayoutParams(200, 100));
            // Callers that need the buttons pass an array; with none, the buttons are not handed
            // out.
            if (out.length > i) {
                out[i] = button;
            }
        }
        return panel;
    }

    // ---- Jobs ----

    @Test
    public void serviceConnectsAndGetsAnOverlayOfEachType() throws Exception {
        // Render-ready before the service starts, so the service connects to a resumed activity
        // and gets a real overlay.
        renderReady();
        PanelOverlayService service = startService(VROverlayType.Customize);

        assertEquals(VRActivityStatus.ON_RESUME, service.vrActivityStatus);
        assertTrue(service.mOverlay instanceof VRCustomizeOverlay);
        // Each row holds a type, the overlay class expected for it, and the flag value the native
        // stub records for that type.
        Object[][] types = {
                {VROverlayType.SystemDialog, VRSystemDialogOverlay.class, 5},
                {VROverlayType.Keyboard, VRKeyboardOverlay.class, 6},
                {VROverlayType.StressTest, VRStressTestOverlay.class, 2},
                {VROverlayType.BinaryCompatibility, VRBinaryCompatibilityOverlay.class, 2},
                {VROverlayType.Customize, VRCustomizeOverlay.class, 2}};
        for (Object[] type : types) {
            VROverlay overlay = service.getVROverlay(new VROverlayParams((VROverlayType) type[0]));
            assertSame(type[1], overlay.getClass());
            // Each call replaces the service's native overlay with a fresh one of that type
            assertEquals(type[2], nativeOverlay(overlay).get("flag"));
            // Only one overlay id stays registered for the activity, which shows the previous one
            // was removed.
            assertEquals(1, NativeRuntime.getOverlayIds(mContextId).size());
        }
        // The binary-compatibility overlay is pinned ahead of the head and shown as soon as it is made
        VROverlay pinned = service.getVROverlay(new VROverlayParams(VROverlayType.BinaryCompatibility));
        assertEquals(true, nativeOverlay(pinned).get("shown"));
        assertEquals(2, nativeOverlay(pinned).get("transformType"));
        // A params object with no type and a null params object both yield no overlay.
        assertNull(service.getVROverlay(new VROverlayParams(null)));
        assertNull(service.getVROverlay(null));
    }

    @Test
    public void overlaySettersReachTheActivitysNativeOverlay() throws Exception {
        renderReady();
        VRCustomizeOverlay overlay = (VRCustomizeOverlay) startService(VROverlayType.Customize).mOverlay;
        Map<String, Object> kept;

        assertEquals(VROverlayError.None, overlay.showOverlay(panel()));
        assertTrue(overlay.isOverlayShow());
        assertEquals(VROverlayError.None, overlay.setOverlaySize(0.5f));
        assertEquals(VROverlayError.None, overlay.setOverlayWidth(0.4f));
        assertEquals(VROverlayError.None, overlay.setOverlayHeight(0.3f));
        assertEquals(VROverlayError.None, overlay.setShowGaze(true));
        // Seven values; the stub keeps the array as given, and the test compares it element by
        // element.
        double[] pose = {0, 0, -2, 1, 0, 0, 0};
        assertEquals(VROverlayError.None, overlay.setOverlayPose(pose));
        kept = nativeOverlay(overlay);
        assertEquals(0.5f, kept.get("size"));
        assertEquals(0.4f, kept.get("width"));
        assertEquals(0.3f, kept.get("height"));
        assertEquals(true, kept.get("showGaze"));
        assertTrue(java.util.Arrays.equals(pose, (double[]) kept.get("pose")));

        assertEquals(VROverlayError.None, overlay.setOverlayAbsolutePosition(new double[] {1, 2, 3}));
        assertEquals(VROverlayTransformType.Absolute, overlay.getOverlayTransformType());
        assertEquals(VROverlayError.None, overlay.setOverlayFixedPosition(new double[] {0.5, -0.25, -1.5}));
        assertEquals(VROverlayTransformType.Fixed, overlay.getOverlayTransformType());
        // The return value is not used; the getter also fills the static VROverlayPosition fields,
        // which the next lines read.
        overlay.getOverlayFixedPosition();
        assertEquals(0.5f, VROverlayPosition.X, 0);
        assertEquals(-0.25f, VROverlayPosition.Y, 0);
        assertEquals(-1.5f, VROverlayPosition.Z, 0);

        assertEquals(VROverlayError.None, overlay.setBlendOverlayColor(0.2f, 0.4f, 0.6f));
        VROverlayBlendColor color = overlay.getBlendOverlayColor();
        assertEquals(0.2f, color.getRed(), 0);
        assertEquals(0.4f, color.getGreen(), 0);
        assertEquals(0.6f, color.getBlue(), 0);
        assertEquals(VROverlayError.None, overlay.setBlendOverlayAlpha(0.75f));
        assertEquals(0.75f, overlay.getBlendOverlayAlpha(), 0);

        // Hiding clears the shown state that isOverlayShow reports.
        assertEquals(VROverlayError.None, overlay.hideOverlay());
        assertFalse(overlay.isOverlayShow());
    }

    @Test
    public void viewTreeIsPushedAsBitmapsThenIntoSurfacesOnceRenderReady() throws Exception {
        // The runtime resumes the overlays before the first frame: no surfaces yet, frames go as bitmaps
        connector().onVROverlayResume();
        idle();
        PanelOverlayService service = startService(VROverlayType.Customize);
        VRCustomizeOverlay overlay = (VRCustomizeOverlay) service.mOverlay;
        assertFalse(overlay.supportSurfaceTexture());
        assertEquals(VROverlayError.None, overlay.showOverlay(panel()));
        // The bitmap matches the panel: 200 wide, with two 100-high buttons stacked.
        Bitmap frame = NativeRuntime.getOverlayBitmap(mContextId, overlay.getOverlayId());
        assertEquals(200, frame.getWidth());
        assertEquals(200, frame.getHeight());

        // Render-ready: the service takes its overlay again, now with the activity's two surfaces
        renderReady();
        // Read afresh because the resume replaced the earlier overlay object.
        overlay = (VRCustomizeOverlay) service.mOverlay;
        assertTrue(overlay.supportSurfaceTexture());
        assertEquals(VROverlayError.None, overlay.showOverlay(panel()));
        // Passing null accepts the first image the stub records.
        int[] image = awaitEglImage(overlay, null);
        assertEquals(200, image[1]);
        assertEquals(200, image[2]);
        // Once frames go through surfaces, the bitmap slot stays empty.
        assertNull(NativeRuntime.getOverlayBitmap(mContextId, overlay.getOverlayId()));
        // The next frame of the view tree goes to the other surface of the pair
        service.mOverlayViewRoot.getViewTreeObserver().dispatchOnPreDraw();
        // Passing the earlier array waits for a newer one, whose texture must differ.
        assertTrue(image[0] != awaitEglImage(overlay, image)[0]);
    }

    /** The activity takes each surface frame on its overlay thread as an EGL image {texture, width, height}. */
    private int[] awaitEglImage(VROverlay overlay, int[] previous) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            int[] image = (int[]) nativeOverlay(overlay).get("eglImage");
            if (image != null && image != previous) {
                return image;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no frame reached the activity");
    }

    @Test
    public void rayHoversFocusesAndTriggerClicks() throws Exception {
        renderReady();
        VRCustomizeOverlay overlay = (VRCustomizeOverlay) startService(VROverlayType.Customize).mOverlay;
        Button[] buttons = new Button[2];
        overlay.showOverlay(panel(buttons));
        final List<String> rayClicks = new ArrayList<>();
        overlay.setOverlayOnRayEventListener(buttons[0], new VROverlay.OnRayEventListener() {
            public void onRayIn(View v) {
            }

            public void onRayHover(View v, float x, float y) {
            }

            public void onRayOut(View v) {
            }

            public void onRayClick(View v, VREventType type, VRInputId inputId) {
                rayClicks.add(type + " " + inputId);
            }
        });
        VROverlayServiceManagerDecorator connector = connector();

        // Ray y counts up from the bottom: 0.75 is on the top button
        connector.onRayEvent(overlay.getOverlayId(), 0.5f, 0.75f, 0);
        assertTrue(buttons[0].isHovered());
        assertTrue(buttons[0].isFocused());
        // A trigger press and release clicks the focused button once and also reaches its ray
        // listener as two events.
        connector.onButtonEvent(PRESS, TRIGGER, 0);
        connector.onButtonEvent(RELEASE, TRIGGER, 0);
        assertEquals(List.of("top"), mClicks);
        assertEquals(List.of("ButtonPressed Trigger", "ButtonUnpressed Trigger"), rayClicks);

        // 0.25 is y 150 from the top, inside the bottom button, and the hover leaves the top one.
        connector.onRayEvent(overlay.getOverlayId(), 0.5f, 0.25f, 0);
        assertFalse(buttons[0].isHovered());
        assertTrue(buttons[1].isHovered());
        // A button that is not a trigger does not click
        connector.onButtonEvent(PRESS, VRInputId.Menu.getValue(), 0);
        connector.onButtonEvent(RELEASE, VRInputId.Menu.getValue(), 0);
        assertEquals(List.of("top"), mClicks);
        // until the runtime adds it to the default triggers
        connector.onDefaultTriggerIdChanged(VRInputId.Menu.getValue());
        connector.onButtonEvent(PRESS, VRInputId.Menu.getValue(), 0);
        connector.onButtonEvent(RELEASE, VRInputId.Menu.getValue(), 0);
        assertEquals(List.of("top", "bottom"), mClicks);
    }

    @Test
    public void systemDialogTakesMultiTouchAndGazeDwell() throws Exception {
        renderReady();
        VRSystemDialogOverlay dialog = (VRSystemDialogOverlay) startService(VROverlayType.SystemDialog).mOverlay;
        assertEquals(VROverlayError.None, dialog.showOverlay(panel()));
        int id = dialog.getOverlayId();
        VROverlayServiceManagerDecorator connector = connector();

        // Two controllers on the two buttons, pressed together, released one after the other
        connector.onRayEvent(id, 0.5f, 0.75f, 0);
        connector.onRayEvent(id, 0.5f, 0.25f, 1);
        connector.onButtonEvent(PRESS, TRIGGER, 0);
        connector.onButtonEvent(PRESS, TRIGGER, 1);
        // Clicks follow the releases: device 1 lets go first, so bottom is clicked before top.
        connector.onButtonEvent(RELEASE, TRIGGER, 1);
        connector.onButtonEvent(RELEASE, TRIGGER, 0);
        idle();
        assertEquals(List.of("bottom", "top"), mClicks);

        // The head's gaze rests on the bottom button: the ring fills and the dwell clicks it
        Bitmap ringAtZero = NativeRuntime.getGazeBitmap(mContextId);
        // A device index of -1 marks the gaze in these calls; y 0.25 puts it on the bottom button.
        connector.onRayEvent(id, 0.5f, 0.25f, -1);
        dwell();
        assertEquals(List.of("bottom", "top", "bottom"), mClicks);
        assertTrue(ringAtZero != NativeRuntime.getGazeBitmap(mContextId));
    }

    @Test
    public void keyboardDwellPressesTheKeyAndReportsItsCode() throws Exception {
        renderReady();
        final VRKeyboardOverlay keyboard = (VRKeyboardOverlay) startService(VROverlayType.Keyboard).mOverlay;
        LinearLayout keys = new LinearLayout(mActivity);
        // Two 100 px keys side by side make a 200 px row; each key's click sends its character
        // code through the keyboard overlay.
        for (final int code : new int[] {'a', 'b'}) {
            Button key = new Button(mActivity);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyboard.sendKeyboardViewKeyCode(code, new int[] {code});
                }
            });
            keys.addView(key, new LinearLayout.LayoutParams(100, 100));
        }
        final List<Integer> typed = new ArrayList<>();
        keyboard.setOverlayOnKeyboardEventListener(keys, new VROverlay.OnKeyboardEventListener() {
            @Override
            public void onKey(int keyCode, int[] keyEvent) {
                typed.add(keyCode);
            }
        });
        assertEquals(VROverlayError.None, keyboard.showOverlay(keys));

        // The head's gaze rests on the second key
        connector().onRayEvent(keyboard.getOverlayId(), 0.75f, 0.5f, -1);
        dwell();
        assertEquals(List.of((int) 'b'), typed);
    }

    /** Notes each hover event the view gets as "action x,y". */
    private static void noteHovers(View view, final List<String> hovers) {
        // Returns false so the hover is not consumed and the button's own hover handling still
        // runs.
        view.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                hovers.add(MotionEvent.actionToString(event.getAction()) + " " + event.getX() + "," + event.getY());
                return false;
            }
        });
    }

    @Test
    public void hoverMovesCarryViewPixelsLikeTheEnter() throws Exception {
        renderReady();
        PanelOverlayService service = startService(VROverlayType.Customize);
        VRCustomizeOverlay overlay = (VRCustomizeOverlay) service.mOverlay;
        Button[] buttons = new Button[2];
        overlay.showOverlay(panel(buttons));
        List<String> hovers = new ArrayList<>();
        noteHovers(buttons[0], hovers);
        VROverlayServiceManagerDecorator connector = connector();

        // Along the top button: 50 then 100 px from its left edge, at one height
        connector.onRayEvent(overlay.getOverlayId(), 0.25f, 0.75f, 0);
        connector.onRayEvent(overlay.getOverlayId(), 0.5f, 0.75f, 0);
        idle();
        assertEquals(List.of("ACTION_HOVER_ENTER 50.0,50.0", "ACTION_HOVER_MOVE 100.0,50.0"), hovers);

        // The keyboard: two 100 px keys side by side; along the second key, 50 then 25 px in
        final VRKeyboardOverlay keyboard = (VRKeyboardOverlay) service.getVROverlay(new VROverlayParams(VROverlayType.Keyboard));
        LinearLayout keys = new LinearLayout(mActivity);
        Button key = null;
        // After the loop, key is the second button, the one whose hovers are noted.
        for (int i = 0; i < 2; i++) {
            key = new Button(mActivity);
            keys.addView(key, new LinearLayout.LayoutParams(100, 100));
        }
        hovers.clear();
        noteHovers(key, hovers);
        assertEquals(VROverlayError.None, keyboard.showOverlay(keys));
        // 0.75 is 150 px, 50 px into the second key; 0.625 is 125 px, 25 px into it; y 0.5 is 50
        // px of the 100-high row.
        connector.onRayEvent(keyboard.getOverlayId(), 0.75f, 0.5f, 0);
        connector.onRayEvent(keyboard.getOverlayId(), 0.625f, 0.5f, 0);
        idle();
        assertEquals(List.of("ACTION_HOVER_ENTER 50.0,50.0", "ACTION_HOVER_MOVE 25.0,50.0"), hovers);
    }

    @Test
    public void viewOfZeroWidthIsNotDrawnAsABitmap() throws Exception {
        // No surfaces yet: frames go as bitmaps
        connector().onVROverlayResume();
        idle();
        VRCustomizeOverlay overlay = (VRCustomizeOverlay) startService(VROverlayType.Customize).mOverlay;
        // A bare View with a minimum height but no width is 0 wide, and no bitmap is pushed for
        // it.
        View empty = new View(mActivity);
        empty.setMinimumHeight(50);
        assertEquals(VROverlayError.None, overlay.showOverlay(empty));
        assertNull(NativeRuntime.getOverlayBitmap(mContextId, overlay.getOverlayId()));
    }

    @Test
    public void bitmapBudgetTurnsFurtherDrawsIntoLowMemory() throws Exception {
        connector().onVROverlayResume();
        idle();
        PanelOverlayService service = startService(VROverlayType.StressTest);
        // The stress-test overlay is used through the VRCustomizeOverlay cast, which succeeds only
        // because its class extends that one.
        VRCustomizeOverlay overlay = (VRCustomizeOverlay) service.mOverlay;
        overlay.showOverlay(panel());
        Bitmap shown = NativeRuntime.getOverlayBitmap(mContextId, overlay.getOverlayId());
        assertNotNull(shown);

        // Bitmaps the service holds fill its budget (15% of the heap)
        int held = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 5);
        service.mBmpUsage.plusSize(held);
        // A forced pre-draw with the budget exceeded leaves the native bitmap the same object, so
        // nothing new was drawn.
        service.mOverlayViewRoot.getViewTreeObserver().dispatchOnPreDraw();
        assertSame(shown, NativeRuntime.getOverlayBitmap(mContextId, overlay.getOverlayId()));

        // Releasing the same amount brings usage back under budget, and the next pre-draw pushes a
        // new bitmap.
        service.mBmpUsage.minusSize(held);
        service.mOverlayViewRoot.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(shown != NativeRuntime.getOverlayBitmap(mContextId, overlay.getOverlayId()));
    }

    // ---- Rules and error paths ----

    @Test
    public void overlayIsUnavailableUntilTheActivityRegisters() {
        // No renderReady here: the activity has not registered with the overlay manager, so the
        // service sees ON_UNKNOWN and its resume hook has not run.
        PanelOverlayService service = startService(VROverlayType.Customize);
        assertEquals(VRActivityStatus.ON_UNKNOWN, service.vrActivityStatus);
        assertNull(service.mOverlay);

        VRCustomizeOverlay overlay = (VRCustomizeOverlay) service.getVROverlay(new VROverlayParams(VROverlayType.Customize));
        // The overlay object exists, but with id -1 every setter reports OverlayUnavailable and
        // every getter its empty value: null color, alpha -1, transform None, a position with
        // errors.
        assertEquals(-1, overlay.getOverlayId());
        assertEquals(VROverlayError.OverlayUnavailable, overlay.showOverlay(panel()));
        assertEquals(VROverlayError.OverlayUnavailable, overlay.setBlendOverlayAlpha(0.5f));
        assertNull(overlay.getBlendOverlayColor());
        assertEquals(-1.0f, overlay.getBlendOverlayAlpha(), 0);
        assertEquals(VROverlayTransformType.None, overlay.getOverlayTransformType());
        assertTrue(overlay.getOverlayFixedPosition().hasErrors());
        assertFalse(overlay.isOverlayShow());
    }

    @Test
    public void invalidValuesAreRefusedBeforeTheActivity() throws Exception {
        renderReady();
        PanelOverlayService service = startService(VROverlayType.Customize);
        VRCustomizeOverlay overlay = (VRCustomizeOverlay) service.mOverlay;
        // Color 1.2 and alpha -0.1 give RequestFailed, while a six-value pose and a null view give
        // InvalidParameter.
        assertEquals(VROverlayError.RequestFailed, overlay.setBlendOverlayColor(1.2f, 0, 0));
        assertEquals(VROverlayError.RequestFailed, overlay.setBlendOverlayAlpha(-0.1f));
        assertEquals(VROverlayError.InvalidParameter, overlay.setOverlayPose(new double[6]));
        assertEquals(VROverlayError.InvalidParameter, overlay.showOverlay(null));
        // None of the refused calls reached the stub: alpha keeps 1.0, no pose is stored, and
        // nothing is shown.
        Map<String, Object> kept = nativeOverlay(overlay);
        assertEquals(1.0f, kept.get("alpha"));
        assertNull(kept.get("pose"));
        assertFalse((Boolean) kept.get("shown"));

        VRSystemDialogOverlay dialog = (VRSystemDialogOverlay) service.getVROverlay(new VROverlayParams(VROverlayType.SystemDialog));
        // Indexes 0..3 are the rotation quaternion
        assertEquals(VROverlayError.InvalidParameter, dialog.setOverlayPose(new double[] {2, 0, 0, 0, 0, 0, -1}));
        assertNull(nativeOverlay(dialog).get("pose"));
        assertEquals(VROverlayError.InvalidParameter, dialog.setShadowAlpha(1.5f));
        // Input flags 0 and 1024 are both refused.
        assertEquals(VROverlayError.InvalidParameter, dialog.setOverlayInputFlags(0));
        assertEquals(VROverlayError.InvalidParameter, dialog.setOverlayInputFlags(1024));
    }

    @Test
    public void activityLifecycleAndModesReachTheService() throws Exception {
        renderReady();
        final PanelOverlayService service = startService(VROverlayType.Customize);
        VROverlayServiceManagerDecorator connector = connector();
        // Mode changes come from the runtime through the connector and land in the service's
        // fields.
        connector.onInteractionModeChange(VROverlay.MODE_TYPE_GAZE);
        connector.onGazeTriggerChange(VROverlay.TRIGGER_TYPE_BUTTON);
        assertEquals(VROverlay.MODE_TYPE_GAZE, service.mInteractionMode);
        assertEquals(VROverlay.TRIGGER_TYPE_BUTTON, service.mGazeTriggerType);
        // The server's tracking mode changes
        OverlayServiceManager.sInstance.setTrackingMode(2);
        assertEquals(2, service.getTrackingMode());

        VROverlay before = service.mOverlay;
        // Pausing makes the service's current overlay unavailable; it was kept in before so it can
        // be checked here.
        mController.pause();
        idle();
        assertEquals(VRActivityStatus.ON_PAUSE, service.vrActivityStatus);
        assertFalse(before.isOverlayAvailable());

        // Resumed, the activity renders again and the service takes a new overlay
        mController.resume();
        // Resume restarts rendering on another thread, so the test idles the looper until the
        // service sees ON_RESUME.
        awaitOnMain(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return service.vrActivityStatus == VRActivityStatus.ON_RESUME;
            }
        });
        assertTrue(service.mOverlay.isOverlayAvailable());

        // Destroyed here, so finishVrActivity skips its own destroy.
        mController.pause().stop().destroy();
        idle();
        assertEquals(VRActivityStatus.ON_DESTROYED, service.vrActivityStatus);
    }

    @Test
    public void gazeTriggerTypeButtonTurnsOffTheDialogsDwellClick() throws Exception {
        renderReady();
        VRSystemDialogOverlay dialog = (VRSystemDialogOverlay) startService(VROverlayType.SystemDialog).mOverlay;
        dialog.showOverlay(panel());
        VROverlayServiceManagerDecorator connector = connector();
        // With the button trigger set, resting the gaze on the bottom button for a full dwell
        // clicks nothing.
        connector.onGazeTriggerChange(VROverlay.TRIGGER_TYPE_BUTTON);
        connector.onRayEvent(dialog.getOverlayId(), 0.5f, 0.25f, -1);
        dwell();
        assertEquals(List.of(), mClicks);
    }

    @Test
    public void dialogReportsPressesOffThePanelToItsOutOfBoundListener() throws Exception {
        renderReady();
        VRSystemDialogOverlay dialog = (VRSystemDialogOverlay) startService(VROverlayType.SystemDialog).mOverlay;
        dialog.showOverlay(panel());
        final List<String> outOfBound = new ArrayList<>();
        dialog.setOnOutOfBoundListener(new VRSystemDialogOverlay.OnOutOfBoundListener() {
            @Override
            public void onOutOfBoundListener(int eventType, int buttonId, int deviceIndex) {
                outOfBound.add(eventType + " " + buttonId + " " + deviceIndex);
            }
        });
        VROverlayServiceManagerDecorator connector = connector();
        connector.onRayEvent(dialog.getOverlayId(), 0.5f, 0.75f, 0);
        // A Menu press on the panel is not out of bounds, so the listener stays quiet.
        connector.onButtonEvent(PRESS, VRInputId.Menu.getValue(), 0);
        assertEquals(List.of(), outOfBound);

        // (-1, -1) lies off the panel; the release there is reported with its event type, button
        // id and device index, and no button is clicked.
        connector.onRayEvent(dialog.getOverlayId(), -1f, -1f, 0);
        connector.onButtonEvent(RELEASE, VRInputId.Menu.getValue(), 0);
        assertEquals(List.of(RELEASE + " 1 0"), outOfBound);
        idle();
        assertEquals(List.of(), mClicks);
    }
}
