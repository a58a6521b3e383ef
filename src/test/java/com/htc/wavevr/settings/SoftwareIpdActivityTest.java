/*
 * Robolectric tests that drive SoftwareIpdActivity only through its views: they pick an HMD in the
 * selection dialog, type an IPD value and press apply, then check the toast, the list adapter and
 * the rows in the SoftwareIPD content provider. Each test builds its own activity and stores it in
 * mActivity, which the apply helper then uses. The helper idles the main looper after each click,
 * so every assertion sees the work that the click posted. The third test removes the driver
 * services from the shadow package manager before the activity starts.
 */
package com.htc.wavevr.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.htc.vr.core.VRIrrelevantSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.settings.DevicePackages;

@RunWith(RobolectricTestRunner.class)
public class SoftwareIpdActivityTest {
    /**
     * Set by each test before apply() is called, because apply() finds its views through this
     * field.
     */
    private Activity mActivity;

    @Test
    public void picksHmdAppliesIpdAndListsStoredRows() {
        // setupActivity takes the activity through create, start and resume, so views are found
        // and click listeners are attached before the test uses them.
        mActivity = Robolectric.setupActivity(SoftwareIpdActivity.class);
        Button hmd = mActivity.findViewById(R.id.btn_selected_hmd);
        // the stored auth_hmd driver's label
        assertEquals("Example HMD", hmd.getText().toString());

        hmd.performClick();
        // Item 1 is the second driver in the dialog list, which is why the label becomes "Example
        // HMD 2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Example HMD 2", hmd.getText().toString());

        ((Switch) mActivity.findViewById(R.id.software_ipd_switch)).setChecked(true);
        // With the switch on, two values are applied to the same HMD, but the list later holds one
        // row showing 0.07, so the second apply replaces the stored value rather than adding a
        // row.
        apply("0.065");
        apply("0.07");
        assertEquals("Apply software ipd success!!", ShadowToast.getTextOfLatestToast());

        ListView list = mActivity.findViewById(R.id.swipd_listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        android.view.View row = adapter.getView(0, null, list);
        // The row label is "HMD: " followed by the package and the service class, joined by "_".
        assertEquals("HMD: com.example.vr.hmd2_com.example.vr.hmd2.HmdService",
                ((TextView) row.findViewById(R.id.tvComponentName)).getText().toString());
        assertEquals("Enabled: true", ((TextView) row.findViewById(R.id.tvIsEnable)).getText().toString());
        assertEquals("IPD: 0.07", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());
        // Querying the provider directly shows the value was stored under the second HMD's package
        // and not only shown in the list; try-with-resources closes the cursor.
        try (Cursor c = mActivity.getContentResolver().query(VRIrrelevantSetting.SoftwareIPD.URI,
                new String[] {"pkg_name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("com.example.vr.hmd2", c.getString(0));
        }

        // the stored row is shown again when that HMD is picked
        hmd.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 is the first HMD, which has no stored row, so the field is cleared; picking item
        // 1 again fills it back with 0.07.
        assertEquals("", ((EditText) mActivity.findViewById(R.id.software_ipd)).getText().toString());
        hmd.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("0.07", ((EditText) mActivity.findViewById(R.id.software_ipd)).getText().toString());
    }

    @Test
    public void refusesIpdOutsideRangeAndEmptyValue() {
        mActivity = Robolectric.setupActivity(SoftwareIpdActivity.class);
        apply("0.09");
        // 0.09 is above the 0.08 upper bound, so it is refused with the range message.
        assertEquals("Ipd value is not valid !! Between 0.05 and 0.08", ShadowToast.getTextOfLatestToast());
        apply("");
        assertEquals("Please input ipd value!", ShadowToast.getTextOfLatestToast());
        // "." cannot be read as a number and gets the same range message instead of failing.
        apply(".");
        assertEquals("Ipd value is not valid !! Between 0.05 and 0.08", ShadowToast.getTextOfLatestToast());
        ListView list = mActivity.findViewById(R.id.swipd_listview);
        // None of the three refused values added a row.
        assertEquals(0, list.getAdapter().getCount());

        // 0.05 is the lower bound itself and is accepted, so that end of the range is inclusive.
        apply("0.05");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void withoutHmdDriversAsksToInstallOne() {
        // Each DRIVERS entry is a package and service class pair; they are removed before the
        // activity is created, so it finds no driver when it starts.
        for (String[] driver : DevicePackages.DRIVERS) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .removeService(new ComponentName(driver[0], driver[1]));
        }
        mActivity = Robolectric.setupActivity(SoftwareIpdActivity.class);
        Button hmd = mActivity.findViewById(R.id.btn_selected_hmd);
        assertEquals("Select HMD", hmd.getText().toString());
        hmd.performClick();
        assertEquals("Please install an HMD service",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // the value is still kept for the stored HMD
        apply("0.06");
        assertEquals("Apply software ipd success!!", ShadowToast.getTextOfLatestToast());
        ListView list = mActivity.findViewById(R.id.swipd_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The kept row belongs to the first HMD, the one the stored setting names.
        assertEquals("HMD: com.example.vr.hmd_com.example.vr.hmd.HmdService",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvComponentName))
                        .getText().toString());
    }

    private void apply(String value) {
        ((EditText) mActivity.findViewById(R.id.software_ipd)).setText(value);
        mActivity.findViewById(R.id.ipd_apply_btn).performClick();
        // Runs the tasks the click queued on the main looper, such as the toast and the list
        // refresh, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
