/*
 * Covers the VR activity's VRVrModeService, reached through the platform object, and the native
 * performance manager, which follows the activity's resume and pause. Android VR mode is switched
 * through the stub system VR manager. While the listener is enabled, both switches succeed. Once
 * the enabled-listeners setting is emptied, the service refuses and shows a dialog, and its cancel
 * button finishes the activity. A third test lowers the reported API level to 24 and checks that
 * setVrThread reports failure.
 */
package com.htc.vr.sdk;

import static com.htc.vr.sdk.VRActivityTest.startRendering;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.runtime.NativeRuntime;
import stubs.system.ShadowVrManager;

/** Android VR mode for the VR activity (asked for by the runtime), and the performance manager. */
@RunWith(RobolectricTestRunner.class)
public class VRVrModeServiceTest {

    /**
     * Casts the platform to VRPlatform to reach its package-visible mVrModeService; any other
     * platform type fails the cast.
     */
    private static VRVrModeService vrModeService(VRActivity activity) {
        return ((VRPlatform) activity.mVR.mVRPlatform).mVrModeService;
    }

    @Test
    public void vrModeThroughTheServersListener() throws Exception {
        ActivityController<VRActivity> controller = startRendering();
        // startRendering leaves the activity resumed, so the performance manager stub must already
        // report resumed, and the pause below must turn it off.
        assertTrue(NativeRuntime.isPerformanceManagerResumed());
        VRVrModeService service = vrModeService(controller.get());
        // setVrModeEnable returns whether the switch went through, and isVrModeEnabled must follow
        // both the enable and the disable.
        assertTrue(service.setVrModeEnable(true));
        assertTrue(service.isVrModeEnabled());
        assertTrue(service.setVrModeEnable(false));
        assertFalse(service.isVrModeEnabled());
        controller.pause();
        assertFalse(NativeRuntime.isPerformanceManagerResumed());
        controller.stop().destroy();
    }

    @Test
    public void dialogWhenTheListenerIsNotEnabled() throws Exception {
        ActivityController<VRActivity> controller = startRendering();
        // An empty list of enabled VR listeners is the state the dialog path needs, written after
        // the start so rendering began normally.
        Settings.Secure.putString(controller.get().getContentResolver(), ShadowVrManager.ENABLED_VR_LISTENERS, "");
        VRVrModeService service = vrModeService(controller.get());
        assertFalse(service.setVrModeEnable(true));
        assertFalse(service.isVrModeEnabled());

        // The OEM's hint: its title, and (no navigation to the VR helper) its navigate text
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enable the VR service", shadowOf(dialog).getTitle().toString());
        assertEquals("Open VR helper", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel closes the VR activity
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles through VRActivityTest.idleFor so anything the click queued runs before
        // isFinishing is read.
        VRActivityTest.idleFor(16);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void vrThreadIsNotReportedSetBelowApi25() throws Exception {
        ActivityController<VRActivity> controller = startRendering();
        VRVrModeService service = vrModeService(controller.get());
        // Build.VERSION.SDK_INT is a static field shared by every test in the process, so it is
        // saved, overwritten with 24 by reflection, and restored in finally even when the
        // assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            // At level 24, setVrThread must return false for the current thread's id.
            assertFalse(service.setVrThread(Process.myTid()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        controller.pause().stop().destroy();
    }
}
