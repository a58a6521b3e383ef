/*
 * Robolectric tests for MainActivity's tabs: config (HMD and controller driver radio groups backed
 * by VRData2.Auth), more and more_rls (spinners writing VRData2 rows, calibration buttons starting
 * a compass activity, a performance log checkbox), prop (server version and device list) and DB
 * (OEM config keys grouped into inner tabs with edit, apply, refresh and JSON array dialogs). Each
 * test calls start, which resets the device-open state, sets up the activity and polls until the
 * VR runtime reports itself inited; tearDown destroys it afterwards. Work the activity runs on its
 * own threads is awaited with waitFor, which polls a condition while idling the main looper, and
 * frame advances the looper clock so layouts and spinner selections settle.
 */
package com.htc.wavevr.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.htc.vr.internal.IWVRService;
import com.htc.vr.internal.IWVRService_api1;
import com.htc.vr.tools.VRData;
import com.htc.vr.tools.VRData2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.RemoteBinder;
import stubs.server.VRService;
import stubs.settings.OemConfigService;
import vive.wave.vr.oem.lib.IVRConfigService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application; its content resolver, package manager and service bindings are
     * the ones the activity uses.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @After
    public void tearDown() {
        // Only tests that called start hold a controller to destroy.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void startInitsVrOpensDevicesAndConnects() {
        start();
        // The first client registered with VRService must have been driven through start, resume
        // and focus by the activity's startup.
        VRService.Client client = VRService.get().clients().get(0);
        assertTrue(client.started && client.resumed && client.focused);

        showTab("more");
        waitForDevicesOpen();
        // The calibrations started by waitForDevicesOpen's clicks are for the controller, so the
        // first started activity carries ctrl_ecompass.
        assertEquals("ctrl_ecompass", shadowOf(mApp).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void configTabShowsStoredDriversAppliesAndRefreshes() {
        start();
        RadioGroup hmd = mActivity.findViewById(R.id.hmd_group);
        RadioGroup controller = mActivity.findViewById(R.id.controller_group);
        // Two HMD drivers are listed, and each group preselects the driver stored in VRData2.Auth,
        // shown by service class name.
        assertEquals(2, hmd.getChildCount());
        assertEquals("com.example.vr.hmd.HmdService", checked(hmd));
        assertEquals("com.example.vr.controller.ControllerService", checked(controller));

        ((RadioButton) hmd.getChildAt(1)).performClick();
        mActivity.findViewById(R.id.apply_config_btn).performClick();
        // Apply stores package/class text for both groups, including the controller whose choice
        // did not change.
        assertEquals("com.example.vr.hmd2/com.example.vr.hmd2.HmdService", auth(VRData2.Auth.SELECTED_HMD));
        assertEquals("com.example.vr.controller/com.example.vr.controller.ControllerService",
                auth(VRData2.Auth.SELECTED_CONTROLLER));

        ContentValues values = new ContentValues();
        values.put("value", "com.example.vr.hmd/com.example.vr.hmd.HmdService");
        // The stored HMD is changed directly in the provider; the group shows it only after the
        // refresh button is clicked.
        mApp.getContentResolver().update(VRData2.Auth.URI, values, "name = ?",
                new String[] {VRData2.Auth.SELECTED_HMD});
        mActivity.findViewById(R.id.refresh_config_btn).performClick();
        assertEquals("com.example.vr.hmd.HmdService", checked((RadioGroup) mActivity.findViewById(R.id.hmd_group)));
    }

    @Test
    public void releaseMoreTabShowsAndSetsPerformanceLog() throws Exception {
        // Binds the VR server service by class name and opens its api 1 interface to seed
        // logger_performance before the activity starts.
        IWVRService_api1 server = IWVRService_api1.Stub.asInterface(
                IWVRService.Stub.asInterface(bind(new Intent().setClassName(
                        "com.htc.vr.core.server", "com.htc.vr.core.server.WVRService"))).getApi(1));
        server.setString("logger_performance", "true");
        start();
        showTab("more_rls");
        // 100 ms of main-looper time lets the release tab read the setting and check the box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CheckBox perfLog = mActivity.findViewById(R.id.cb_perfLog);
        assertTrue(perfLog.isChecked());

        perfLog.performClick();
        // Unchecking writes the text false back to the server.
        assertEquals("false", server.getString("logger_performance"));
    }

    @Test
    public void propertiesTabShowsServerVersionAndDevices() {
        start();
        showTab("prop");
        ListView list = mActivity.findViewById(R.id.prop_list);
        // The property list is filled off the main thread, so the test polls until an adapter is
        // set.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter items = list.getAdapter();
        // Four rows: the server version first, then one row per device, with the HMD at 1 and the
        // right controller's render at 3.
        assertEquals(4, items.getCount());
        assertEquals("VR Server Version: 3.1.1", items.getItem(0));
        assertEquals("Name: Stand-in HMD\nModel: HMD-1\nRender: \nManufacturer: Stand-in devices\n"
                + "Firmware: 1.2.0\nHardware Rev: B", items.getItem(1));
        assertTrue(((String) items.getItem(3)).contains("Render: generic_controller_right"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void moreTabSpinnersWriteVrData2Rows() {
        start();
        showTab("more");
        select(R.id.sp_carMode, 1);
        select(R.id.sp_showVirtualWall, 2);
        select(R.id.sp_controllerRole, 0);
        select(R.id.sp_MirrorScreen_Enable, 0);
        select(R.id.sp_MirrorScreen_Type, 4);
        android.content.ContentResolver resolver = mApp.getContentResolver();
        // Car mode position 1 writes DEV as 2, which is bit 1 set (binary 10).
        assertEquals("2", VRData.getString(resolver, VRData2.Arena.URI, VRData2.Arena.DEV));
        // Force OFF: bits 6-5 set, wall mode 10, bit 0 set
        assertEquals("101", VRData.getString(resolver, VRData2.Arena.URI, VRData2.Arena.VISIBLE));
        // Role position 0 stores 1 and mirror type position 4 stores 3, so stored values are not
        // the spinner positions.
        assertEquals("1", VRData.getString(resolver, VRData2.Role.URI, VRData2.Role.DEFAULT));
        assertEquals("true", VRData.getString(resolver, VRData2.MirrorScreen.URI, VRData2.MirrorScreen.ENABLE));
        assertEquals("3", VRData.getString(resolver, VRData2.MirrorScreen.URI, VRData2.MirrorScreen.TYPE));
    }

    @Test
    public void moreTabCalibrationStartsCompassAfterCapabilityAnswer() {
        start();
        showTab("more");
        // Marks the devices open directly instead of waiting as waitForDevicesOpen does.
        MoreTabController.notifyDeviceOpen(true);
        mActivity.findViewById(R.id.hmd_ecompass_btn).performClick();
        // The compass starts only after the capability answer is delivered, which idling the main
        // looper brings.
        idle();
        Intent compass = shadowOf(mApp).getNextStartedActivity();
        // HMD calibration starts the compass with type hmd_ecompass; the controller button then
        // starts one with ctrl_ecompass.
        assertEquals("com.htc.compass.MainActivity", compass.getComponent().getClassName());
        assertEquals("hmd_ecompass", compass.getStringExtra("type"));
        mActivity.findViewById(R.id.ctrl_calib_btn).performClick();
        idle();
        assertEquals("ctrl_ecompass", shadowOf(mApp).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void moreTabCalibrationWaitsForDevicesAndSaysWhenNoAnswerComes() {
        start();
        showTab("more");
        waitForDevicesOpen();
        // Marking the devices closed again makes the next click answer with the waiting toast.
        MoreTabController.notifyDeviceOpen(false);
        mActivity.findViewById(R.id.ctrl_calib_btn).performClick();
        assertEquals("Wait a second...", ShadowToast.getTextOfLatestToast());
        // Drains every activity started so far so that the final null check sees only what the
        // last click started.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // drop the calibration started while waiting for the devices
        }

        // the calibration peers are gone: no capability answer
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(mApp).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof stubs.CalibrationPeers) {
                mApp.unregisterReceiver(w.broadcastReceiver);
            }
        }
        MoreTabController.notifyDeviceOpen(true);
        mActivity.findViewById(R.id.ctrl_calib_btn).performClick();
        // The failure toast follows the activity's own wait for an answer, so the test polls with
        // waitFor instead of a single idle.
        waitFor(() -> "cannot start controller calibration".equals(ShadowToast.getTextOfLatestToast()));
        // No compass activity was started after the unanswered request.
        assertEquals(null, shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void dbTabListsKeyGroupsAndWritesEdits() throws Exception {
        IVRConfigService oem = oemConfig();
        start();
        showTab("DB");
        // The System group lists 16 keys and VirtualWall 8, with values read from the OEM config
        // service.
        assertEquals(16, dbPage(0).getAdapter().getCount());
        assertEquals("500", value(dbPage(0), "fadeout_duration"));
        assertEquals(8, dbPage(2).getAdapter().getCount());
        assertEquals("0.5", value(dbPage(2), "scaledTile"));

        ListView notification = dbPage(1);
        assertEquals(3, notification.getAdapter().getCount());
        assertEquals("true", value(notification, "notification_enable"));
        ((EditText) dbRow(notification, "notification_duration").findViewById(R.id.et_listitemET)).setText("10");
        ((Spinner) dbRow(notification, "notification_enable").findViewById(R.id.sp_listitemSP)).setSelection(1);
        // The frame lets the spinner deliver its new selection before apply reads the rows.
        frame();
        ((View) notification.getParent()).findViewById(R.id.bt_listview_apply).performClick();
        // Apply writes the edited text and the spinner's second entry, false, to the OEM config
        // service.
        assertEquals("10", oem.getConfigValue("notification_duration"));
        assertEquals("false", oem.getConfigValue("notification_enable"));

        oem.setConfigValue("notification_duration", "9");
        ((View) notification.getParent()).findViewById(R.id.bt_listview_refresh).performClick();
        // Refresh rereads the values from the service, replacing the shown 10 with 9.
        assertEquals("9", value(notification, "notification_duration"));
    }

    @Test
    public void dbTabJsonArrayRowFlipsFlagsAndAddsObjects() throws Exception {
        IVRConfigService oem = oemConfig();
        start();
        showTab("DB");
        ListView notification = dbPage(1);
        // The settings button of the notification_apps row opens a dialog with one radio group per
        // JSON array element.
        dbRow(notification, "notification_apps").findViewById(R.id.bt_listitemDL_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        frame();
        ListView flags = dialog.findViewById(R.id.lv_ntfc_listView);
        // Radio id 0 means true and 1 false: element 0 is switched off, element 2 on, and
        // untouched element 1 stays true.
        assertEquals(3, flags.getChildCount());
        ((RadioGroup) flags.getChildAt(0).findViewById(R.id.radiobt_dialog_group)).check(1);
        ((RadioGroup) flags.getChildAt(2).findViewById(R.id.radiobt_dialog_group)).check(0);
        // The negative button saves, and the whole array is written back as JSON text.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        JSONArray apps = new JSONArray(oem.getConfigValue("notification_apps"));
        assertEquals("false", apps.getJSONObject(0).getString("en"));
        assertEquals("true", apps.getJSONObject(1).getString("en"));
        assertEquals("true", apps.getJSONObject(2).getString("en"));

        frame();
        // The add button opens a dialog listing an element's fields; filling only name adds a
        // fourth element whose en comes out true.
        dbRow(notification, "notification_apps").findViewById(R.id.bt_listitemDL_add).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        frame();
        ListView fields = dialog.findViewById(R.id.lv_add);
        ((EditText) dbRow(fields, "name").findViewById(R.id.et_listitemET)).setText("wifi");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        apps = new JSONArray(oem.getConfigValue("notification_apps"));
        assertEquals(4, apps.length());
        assertEquals("wifi", apps.getJSONObject(3).getString("name"));
        assertEquals("true", apps.getJSONObject(3).getString("en"));
    }

    @Test
    public void configTabWithoutVrDataPermissionPreselectsNothingAndWritesNothing() {
        // Denying the VRDATA_WRITE permission keeps the config tab from reading or writing the
        // Auth rows.
        shadowOf(mApp).denyPermissions(ConfigTabController.VRDATA_WRITE);
        start();
        RadioGroup hmd = mActivity.findViewById(R.id.hmd_group);
        assertEquals(-1, hmd.getCheckedRadioButtonId());

        ((RadioButton) hmd.getChildAt(1)).performClick();
        mActivity.findViewById(R.id.apply_config_btn).performClick();
        // Apply shows the not-found toast and the stored HMD stays at the first driver.
        assertEquals("VR Server DB is not found", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.vr.hmd/com.example.vr.hmd.HmdService", auth(VRData2.Auth.SELECTED_HMD));
    }

    @Test
    public void propertiesTabWithoutVrServerPackageStillListsDevices() {
        start();
        // Deleting the server package after start turns the version row into a not-found message
        // while the three device rows remain.
        shadowOf(mApp.getPackageManager()).deletePackage(VRService.PACKAGE);
        showTab("prop");
        ListView list = mActivity.findViewById(R.id.prop_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("VR Server is not found!", list.getAdapter().getItem(0));
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void moreTabShowsStoredArenaBitsAndWritesThemBackNormalised() {
        // VISIBLE 15 is binary 1111: bit 0 set, wall mode 11 in bits 2-1, and bit 3 set; that bit
        // 3 survives in the 105 written back (binary 1101001).
        ContentValues values = new ContentValues();
        values.put("value", "15");
        mApp.getContentResolver().update(VRData2.Arena.URI, values, "name = ?", new String[] {VRData2.Arena.VISIBLE});
        values.put("value", "6");
        mApp.getContentResolver().update(VRData2.Arena.URI, values, "name = ?", new String[] {VRData2.Arena.DEV});
        start();
        showTab("more");
        // The frame lets the spinners report their stored positions, after which the normalised
        // VISIBLE value has been written back.
        frame();
        // bit 0 set, wall mode 11: shown as AUTO, stored back as mode 00 with bits 6-5 set
        assertEquals(0, ((Spinner) mActivity.findViewById(R.id.sp_showVirtualWall)).getSelectedItemPosition());
        assertEquals("105", VRData.getString(mApp.getContentResolver(), VRData2.Arena.URI, VRData2.Arena.VISIBLE));
        // car mode is bit 1; the other bits are kept
        assertEquals(1, ((Spinner) mActivity.findViewById(R.id.sp_carMode)).getSelectedItemPosition());
        assertEquals("6", VRData.getString(mApp.getContentResolver(), VRData2.Arena.URI, VRData2.Arena.DEV));
    }

    @Test
    public void configTabWithNoStoredDriversPreselectsNothing() {
        // the VR server holds no auth_hmd/auth_controller rows yet
        ContentValues values = new ContentValues();
        // Renaming every Auth row leaves no row for the HMD or controller key, so neither group
        // has a stored driver to check.
        values.put("name", "unset");
        mApp.getContentResolver().update(VRData2.Auth.URI, values, null, null);
        start();
        assertEquals(-1, ((RadioGroup) mActivity.findViewById(R.id.hmd_group)).getCheckedRadioButtonId());
        assertEquals(-1, ((RadioGroup) mActivity.findViewById(R.id.controller_group)).getCheckedRadioButtonId());
    }

    @Test
    public void configTabClosesItsCursorOnRefreshAndDestroy() throws Exception {
        start();
        // Reaches the config tab's controller through the private tab map keyed by the tag config,
        // then reads its cursor field.
        Object configTab = ((Map<?, ?>) field(field(mActivity, "mTabContentFactory"), "mTabMaps")).get("config");
        Cursor first = (Cursor) field(configTab, "mSettingCursor");
        mActivity.findViewById(R.id.refresh_config_btn).performClick();
        // Refresh must close the cursor it replaces, and destroying the activity closes the latest
        // one.
        assertTrue(first.isClosed());

        Cursor last = (Cursor) field(configTab, "mSettingCursor");
        mController.pause().stop().destroy();
        // Cleared so that tearDown does not run the lifecycle a second time.
        mController = null;
        assertTrue(last.isClosed());
    }

    @Test
    public void dbTabWithoutOemConfigServiceShowsEmptyLists() {
        // With the OEM config package gone, the DB lists get no adapter at all.
        shadowOf(mApp.getPackageManager()).deletePackage(OemConfigService.COMPONENT.getPackageName());
        start();
        showTab("DB");
        assertEquals(null, dbPage(0).getAdapter());
    }

    @Test
    public void dbTabWhoseOemConfigServiceDiesOnConnectingShowsEmptyLists() {
        // The service dies on its very first call, leaving the DB lists without adapters.
        oemConfigDyingAfter(0);
        start();
        showTab("DB");
        assertEquals(null, dbPage(0).getAdapter());
    }

    @Test
    public void dbTabWhoseOemConfigServiceDiesWhileReadingGroupsShowsWhatItRead() {
        // the key list and the 27 values on connecting, then the System group's key list and 16 values
        oemConfigDyingAfter(1 + 27 + 1 + 16);
        start();
        showTab("DB");
        assertEquals(16, dbPage(0).getAdapter().getCount());
        // Calls 1 to 45 succeed and the 46th, the Notification group's key list, throws, so that
        // list has an adapter but no rows while System keeps its 16.
        assertEquals(0, dbPage(1).getAdapter().getCount());
    }

    @Test
    public void dbTabJsonArrayDialogListsElementsWithoutFlagAndKeepsChoicesOnRedraw() throws Exception {
        IVRConfigService oem = oemConfig();
        // The second element has no en field; the dialog still lists it and its radio choice must
        // survive a redraw.
        oem.setConfigValue("notification_apps", "[{\"name\":\"system\",\"en\":true},{\"name\":\"wifi\"}]");
        start();
        showTab("DB");
        dbRow(dbPage(1), "notification_apps").findViewById(R.id.bt_listitemDL_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        frame();
        ListView flags = dialog.findViewById(R.id.lv_ntfc_listView);
        // The adapter is told to redraw its rows before saving, so the choice must be held outside
        // the redrawn views.
        assertEquals(2, flags.getChildCount());
        ((RadioGroup) flags.getChildAt(1).findViewById(R.id.radiobt_dialog_group)).check(0);
        ((BaseAdapter) flags.getAdapter()).notifyDataSetChanged();
        frame();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The element that had no flag is saved with en true.
        assertEquals("true", new JSONArray(oem.getConfigValue("notification_apps")).getJSONObject(1).getString("en"));
    }

    @Test
    public void dbTabListKeepsSpinnerChoiceOnRedraw() throws Exception {
        IVRConfigService oem = oemConfig();
        start();
        showTab("DB");
        ListView notification = dbPage(1);
        ((Spinner) dbRow(notification, "notification_enable").findViewById(R.id.sp_listitemSP)).setSelection(1);
        // A forced redraw between choosing and applying: the spinner's false must still be what
        // apply writes.
        frame();
        ((BaseAdapter) notification.getAdapter()).notifyDataSetChanged();
        frame();
        ((View) notification.getParent()).findViewById(R.id.bt_listview_apply).performClick();
        assertEquals("false", oem.getConfigValue("notification_enable"));
    }

    /** Binds the OEM config service's intent to one whose process dies after the given number of calls. */
    private void oemConfigDyingAfter(int calls) {
        // mCalls counts transactions; once it reaches calls, every later one throws
        // DeadObjectException, so with calls 0 the first call already fails.
        IBinder dying = new RemoteBinder(new OemConfigService()) {
            private int mCalls;

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (mCalls++ >= calls) {
                    throw new DeadObjectException();
                }
                return super.onTransact(code, data, reply, flags);
            }
        };
        // Robolectric hands this binder to any bind of the OEM config action, category and
        // component, so the activity connects to the dying binder.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(OemConfigService.ACTION)
                .addCategory(OemConfigService.CATEGORY).setComponent(OemConfigService.COMPONENT),
                OemConfigService.COMPONENT, dying);
    }

    /**
     * Reads a private field declared by the object's own class; inherited fields are not found by
     * getDeclaredField.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Binds the OEM config service by class name so a test can read and change the values the DB
     * tab shows.
     */
    private IVRConfigService oemConfig() {
        return IVRConfigService.Stub.asInterface(bind(new Intent().setClassName(
                "vive.wave.vr.oem", "vive.wave.vr.oem.data.config.VRConfigService")));
    }

    /** The list of the DB tab's inner tab (0 System, 1 Notification, 2 VirtualWall). */
    private ListView dbPage(int index) {
        // Switching the inner tab and running a frame lets its list build before it is returned.
        TabHost inner = mActivity.findViewById(R.id.innertabhost);
        inner.setCurrentTab(index);
        frame();
        return inner.getCurrentView().findViewById(R.id.lv_dbtab);
    }

    /** The shown row of the key. */
    private static View dbRow(ListView list, String key) {
        // Only rows currently laid out as children are searched, so the key must be on screen or
        // an AssertionError fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (key.equals(title(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(key + " not shown");
    }

    /** The value the list's row of the key shows. */
    private static String value(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so keys out of view are found too; a row with
            // an edit text gives its text, otherwise the spinner's selected item is read.
            View row = list.getAdapter().getView(i, null, list);
            if (key.equals(title(row))) {
                View edit = row.findViewById(R.id.et_listitemET);
                return edit != null ? ((EditText) edit).getText().toString()
                        : (String) ((Spinner) row.findViewById(R.id.sp_listitemSP)).getSelectedItem();
            }
        }
        throw new AssertionError(key + " not listed");
    }

    private static String title(View row) {
        // A row carries its title in one of three layouts, edit text, spinner or dialog button;
        // null when none is present.
        for (int id : new int[] {R.id.tv_listitemET, R.id.tv_listitemSP, R.id.tv_listitemDL}) {
            TextView title = row.findViewById(id);
            if (title != null) {
                return title.getText().toString();
            }
        }
        return null;
    }

    /** Lets the next frame lay out the windows (and Spinners report their selection). */
    private static void frame() {
        // Advancing 50 ms of looper time, unlike a bare idle, also runs callbacks posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Sets the position and runs a frame so the selection listener fires and writes its row.
     */
    private void select(int spinnerId, int position) {
        ((Spinner) mActivity.findViewById(spinnerId)).setSelection(position);
        frame();
    }

    private void start() {
        // notifyDeviceOpen is called on the class, so its state outlives one test; start resets it
        // to closed first.
        MoreTabController.notifyDeviceOpen(false);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // start returns only once VrRuntimeHelper reports the VR runtime inited.
        waitFor(VrRuntimeHelper::IsVrInited);
    }

    /** The calibration buttons answer "Wait a second..." until start has opened the devices. */
    private void waitForDevicesOpen() {
        // Each round clicks controller calibration and idles; the loop ends on the first click not
        // answered with the waiting toast.
        View calibrate = mActivity.findViewById(R.id.ctrl_calib_btn);
        waitFor(() -> {
            calibrate.performClick();
            idle();
            return !"Wait a second...".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private void showTab(String tag) {
        ((TabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // Idling runs the work the newly shown tab posts to the main looper.
        idle();
    }

    private String auth(String name) {
        return VRData.getString(mApp.getContentResolver(), VRData2.Auth.URI, name);
    }

    private IBinder bind(Intent intent) {
        // The connection callback runs on the main looper, so idle runs before binder[0] is read;
        // it stays null if nothing binds.
        IBinder[] binder = new IBinder[1];
        mApp.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
        return binder[0];
    }

    private static String checked(RadioGroup group) {
        // Requires a checked button; the text returned is the service class name it shows.
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work the code runs on its own threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Polls every 5 ms, idling the main looper each round so posted results are delivered, and
        // fails after five seconds; the final idle runs anything the satisfying round posted.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }
}
