/*
 * Checks that DeveloperModeActivity's switch reflects and writes the DEVELOPER_MODE row of the
 * VRData System table: it starts unchecked, each click stores the text true or false, and after a
 * pause and resume the switch shows the stored value.
 */
package com.htc.wavevr.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.htc.vr.tools.VRData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeveloperModeActivityTest {
    @Test
    public void switchTogglesDeveloperMode() {
        ActivityController<DeveloperModeActivity> controller =
                Robolectric.buildActivity(DeveloperModeActivity.class).setup();
        Activity activity = controller.get();
        Switch sw = activity.findViewById(R.id.developer_mode_switch);
        assertFalse(sw.isChecked());

        // Nothing is idled before the read, so the click's listener must write the row at once.
        sw.performClick();
        assertEquals("true", VRData.getString(activity.getContentResolver(), VRData.System.URI,
                VRData.System.DEVELOPER_MODE));

        // shown again as stored when the screen comes back
        controller.pause().resume();
        assertTrue(sw.isChecked());
        sw.performClick();
        assertEquals("false", VRData.getString(activity.getContentResolver(), VRData.System.URI,
                VRData.System.DEVELOPER_MODE));
    }
}
