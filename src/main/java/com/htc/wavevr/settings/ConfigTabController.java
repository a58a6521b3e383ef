/*
 * Lets the user choose which installed device service backs the headset and which backs the
 * controller, and stores each choice as a 'package/service' value in a content provider table.
 * Each refresh reads the auth_hmd and auth_controller rows, splits their values, scans installed
 * services by metadata flags, and rebuilds two radio groups with the stored choice checked. Each
 * radio button carries its DeviceServiceData as a tag, which the apply handler reads back to write
 * a new value. The query cursor is shared state: the apply methods refuse to write while it is
 * null, so a query must run before any apply.
 */
package com.htc.wavevr.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ConfigTabController extends absTabContentController {
    private static String TAG = "ConfigTabController";

    /**
     * Values of the table's name column whose rows hold the controller and headset choices; both
     * the query and the updates select rows by these.
     */
    private static final String DB_CTRL_SERVICE = "auth_controller";
    private static final String DB_HMD_SERVICE = "auth_hmd";
    private Uri mDevServiceSettingUri;
    /**
     * Set by each query; null after a failed or denied query, which the apply methods treat as the
     * table being unreachable.
     */
    private Cursor mSettingCursor;

    /**
     * These four hold the package and class parts split from the stored values at the first '/';
     * they are reset to empty when the query yields no cursor.
     */
    private String mHmdPkgName;
    private String mHmdServiceName;
    private String mControllerPkgName;
    private String mControllerServiceName;

    /**
     * Raw stored values, e.g. "p.a/p.a.Svc", before parseDevServiceName() splits them.
     */
    private String mHmdServicePkgName;
    private String mControllerServicePkgName;

    /**
     * Both permissions must be granted before queryDevServiceSettings() touches the provider.
     */
    static final String VRDATA_READ = "com.htc.vr.core.server.VRDataRead";
    static final String VRDATA_WRITE = "com.htc.vr.core.server.VRDataWrite";

    /**
     * Replaced with new lists on every refresh by the update*ServiceList() methods.
     */
    private ArrayList<DeviceServiceData> mServiceSupportHmd;
    private ArrayList<DeviceServiceData> mServiceSupportController;

    /**
     * One selectable service; stored as a radio button's tag so the apply handler gets the package
     * and class without looking them up again.
     */
    private static class DeviceServiceData {
        public String PackageName;
        public String ServiceName;
        DeviceType type;
    }
    private enum DeviceType {
        HMD,
        CONTROLLER
    }

    /**
     * UpdateTabContent() runs before the listeners are attached, so both groups are filled when
     * the tab first appears.
     */
    ConfigTabController(Context ctxt, ViewGroup viewRoot) {
        super(ctxt, viewRoot, R.layout.config_tab);

        Uri.Builder ub = new Uri.Builder();
        ub.scheme("content");
        ub.authority("vr_data2").appendPath("Auth");
        mDevServiceSettingUri = ub.build();
        mHmdPkgName = "";
        mHmdServiceName = "";
        mControllerPkgName = "";
        mControllerServiceName = "";
        mHmdServicePkgName = "";
        mControllerServicePkgName = "";

        UpdateTabContent();
        mContentView.findViewById(R.id.apply_config_btn).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The headset group is handled first and the controller group second, each on
                    // its own, so one can be written while the other has no selection.
                    RadioGroup hmdOptions = mContentView.findViewById(
                        R.id.hmd_group);
                    int checkedId = hmdOptions.getCheckedRadioButtonId();
                    Log.d(TAG, String.format("checked hmd radio button: %d", checkedId));
                    // getCheckedRadioButtonId() gives -1 when nothing is checked, which falls to
                    // the else branch.
                    if (checkedId > 0) {
                        RadioButton checkedOption = hmdOptions.findViewById(
                            checkedId);
                        // The tag was set in buildHmdOptions(), so it is always a
                        // DeviceServiceData for buttons in this group.
                        DeviceServiceData svcData = (DeviceServiceData)checkedOption.getTag();
                        applyHmdSettings(svcData.PackageName, svcData.ServiceName);
                    } else {
                        Log.d(TAG, String.format("%d no hmd service is selected", checkedId));
                    }


                    RadioGroup controllerOptions = mContentView.findViewById(
                        R.id.controller_group);
                    checkedId = controllerOptions.getCheckedRadioButtonId();
                    Log.d(TAG, String.format("checked ctrl radio button: %d", checkedId));
                    if (checkedId > 0) {
                        RadioButton checkedOption = controllerOptions.findViewById(
                            checkedId);
                        DeviceServiceData svcData = (DeviceServiceData)checkedOption.getTag();
                        applyControllerSettings(svcData.PackageName, svcData.ServiceName);
                    } else {
                        Log.d(TAG, String.format("%d no controller service is selected", checkedId));
                    }
                }
            }
        );

        mContentView.findViewById(R.id.refresh_config_btn).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the table and rescans services, dropping any unapplied selection.
                    UpdateTabContent();
                }
            }
        );

    }

    @Override
    public void UpdateTabContent() {
        queryDevServiceSettings();

        buildHmdOptions();
        buildControllerOptions();

        Button applyBtn = mContentView.findViewById(R.id.apply_config_btn);
        // Apply stays usable if either list has entries; e.g. 0 headset and 2 controller services
        // leave it enabled.
        if (mServiceSupportHmd.size() == 0 && mServiceSupportController.size() == 0) {
            applyBtn.setEnabled(false);
        } else {
            applyBtn.setEnabled(true);
        }
    }


    @Override
    public View GetContentView() {
        return mContentView;
    }

    @Override
    public void onDestroy() {
        if (mSettingCursor != null) {
            mSettingCursor.close();
        }
    }

    /**
     * Rebuilds the controller group from scratch and checks the button matching the stored
     * controller choice, if any.
     */
    private void buildControllerOptions() {
        updateControllerServiceList();

        RadioGroup controllerOptions = mContentView.findViewById(R.id.controller_group);
        // Clearing the check before removing the buttons leaves the group holding no id of a
        // removed button.
        controllerOptions.clearCheck();
        controllerOptions.removeAllViews();

        TextView hintV = mContentView.findViewById(R.id.ctrl_hint);
        if (mServiceSupportController.size() == 0) {
            hintV.setText(R.string.no_ctrl_serv);
        } else {
            hintV.setText(R.string.ctrl_hint);
            for (DeviceServiceData serviceData : mServiceSupportController) {
                // No id is set here; RadioGroup assigns a generated id when a button without one
                // is added, which check(child.getId()) below relies on.
                RadioButton newOption = new RadioButton(mContext);
                newOption.setText(serviceData.ServiceName);
                newOption.setChecked(false);
                newOption.setTag(serviceData);
                controllerOptions.addView(newOption);
            }

            // Stops at the first match, so at most one button is checked; with no match none is,
            // and the stored choice is simply not shown.
            for (int i = 0; i < controllerOptions.getChildCount(); ++i) {
                View child = controllerOptions.getChildAt(i);
                if (child instanceof RadioButton) {
                    DeviceServiceData dData = (DeviceServiceData)child.getTag();
                    if (dData != null) {
                        // Both parts must match: stored "p/p.S" checks only a button tagged with
                        // PackageName "p" and ServiceName "p.S".
                        if (dData.PackageName.equals(mControllerPkgName) &&
                            dData.ServiceName.equals(mControllerServiceName) &&
                            dData.type == DeviceType.CONTROLLER) {
                            controllerOptions.check(child.getId());
                            Log.d(TAG, String.format("checked controller option: %d", i));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as buildControllerOptions() but for the headset group, the supportHmd list and the
     * stored headset names.
     */
    private void buildHmdOptions() {
        updateHmdServiceList();

        RadioGroup hmdOptions = mContentView.findViewById(R.id.hmd_group);
        hmdOptions.clearCheck();
        hmdOptions.removeAllViews();

        TextView hintV = mContentView.findViewById(R.id.hmd_hint);
        if (mServiceSupportHmd.size() == 0) {
            hintV.setText(R.string.no_hmd_serv);
        } else {
            hintV.setText(R.string.hmd_hint);
            for (DeviceServiceData serviceData : mServiceSupportHmd) {
                RadioButton newOption = new RadioButton(mContext);
                newOption.setText(serviceData.ServiceName);
                newOption.setChecked(false);
                newOption.setTag(serviceData);
                hmdOptions.addView(newOption);
            }

            for (int i = 0; i < hmdOptions.getChildCount(); ++i) {
                View child = hmdOptions.getChildAt(i);
                if (child instanceof RadioButton) {
                    DeviceServiceData dData = (DeviceServiceData)child.getTag();
                    if (dData != null) {
                        if (dData.PackageName.equals(mHmdPkgName)
                            && dData.ServiceName.equals(mHmdServiceName)
                            && dData.type == DeviceType.HMD) {
                            hmdOptions.check(child.getId());
                            Log.d(TAG, String.format("checked hmd option: %d", i));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the two choice rows into the raw value fields, then splits them; on failure it clears
     * every name so no button gets checked.
     */
    private void queryDevServiceSettings() {
        // Query the hmd and controller service entries
        String query_projections[] = new String[] { "name", "value" };
        // Settings.System.NAME is the string "name", so this selects rows whose name is either
        // bound argument below.
        String where_conditions = Settings.System.NAME + " = ? OR " + Settings.System.NAME + " = ?";

        // The cursor of the previous refresh is no longer used.
        if (mSettingCursor != null) {
            mSettingCursor.close();
        }

        if (ContextCompat.checkSelfPermission(mContext, VRDATA_READ)
                == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(mContext, VRDATA_WRITE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                mSettingCursor = mContext.getContentResolver().query(
                    mDevServiceSettingUri, query_projections, where_conditions,
                    new String[] { DB_HMD_SERVICE,
                                   DB_CTRL_SERVICE }, null);
            } catch (Exception e) {
                // A thrown query leaves the cursor null, which the reset branch below and the
                // apply methods both act on.
                mSettingCursor = null;
                Log.e(TAG, e.getMessage());
                Toast.makeText(mContext, "Query VR Server DB Error...",
                    Toast.LENGTH_SHORT).show();
            }
        } else {
            mSettingCursor = null;
            Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Permission Denied");
        }

        // All six names are cleared so the rebuilt groups check nothing.
        if (mSettingCursor == null) {
            mHmdPkgName = "";
            mHmdServiceName = "";
            mControllerPkgName = "";
            mControllerServiceName = "";

            mHmdServicePkgName = "";
            mControllerServicePkgName = "";
        } else {
            // Rows are matched by name, not position; a name with no row keeps the raw value from
            // an earlier refresh.
            while (mSettingCursor.moveToNext()) {
                int name_idx = mSettingCursor.getColumnIndex("name");
                int value_idx = mSettingCursor.getColumnIndex("value");

                String name = mSettingCursor.getString(name_idx);
                String value = mSettingCursor.getString(value_idx);
                // Null columns become "" so the equals() checks cannot throw and
                // parseDevServiceName() finds no '/'.
                name = name == null ? "" : name;
                value = value == null ? "" : value;

                if (name.equals(DB_HMD_SERVICE)) {
                    mHmdServicePkgName = value;
                }

                if (name.equals(DB_CTRL_SERVICE)) {
                    mControllerServicePkgName = value;
                }
            }
            // The cursor is rewound and kept open until the next refresh or onDestroy. The apply
            // methods use only its non-null state as a sign that the DB was reachable.
            mSettingCursor.moveToFirst();

            parseDevServiceName();
        }
    }

    /**
     * Splits at the first '/': "p/q/r" gives package "p" and service "q/r". A value without '/',
     * such as "", leaves that device's split names unchanged.
     */
    private void parseDevServiceName() {

        int index = mHmdServicePkgName.indexOf('/');
        if (index != -1) {
            mHmdPkgName = mHmdServicePkgName.substring(0, index);
            mHmdServiceName = mHmdServicePkgName.substring(index + 1,
                    mHmdServicePkgName.length());
            Log.d(TAG, String.format("hmdPkg: %s; hmdService: %s", mHmdPkgName,
                    mHmdServiceName));
        }

        index = mControllerServicePkgName.indexOf('/');
        if (index != -1) {
            mControllerPkgName = mControllerServicePkgName.substring(0, index);
            mControllerServiceName = mControllerServicePkgName.substring(index + 1,
                    mControllerServicePkgName.length());
            Log.d(TAG, String.format("controllerPkg: %s; controllerService: %s",
                    mControllerPkgName, mControllerServiceName));
        }
    }

    /**
     * Asks PackageManager for services matching ACTION_MAIN plus the category, with GET_META_DATA
     * so metaData is filled in; Bundle.getBoolean() gives false for a missing key, so only
     * services declaring supportHmd true are kept. A service flagged for both devices appears in
     * both lists.
     */
    private void updateHmdServiceList() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("com.htc.intent.category.VRDEV");
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> serviceList = pm.queryIntentServices(intent,
            PackageManager.GET_META_DATA);
        mServiceSupportHmd = new ArrayList<DeviceServiceData>();
        for (int i = 0; i < serviceList.size(); ++i) {
            Bundle metadata = serviceList.get(i).serviceInfo.metaData;
            // Services declaring no metadata at all are skipped.
            if (metadata != null) {
                boolean support = metadata.getBoolean("supportHmd");
                if (support) {
                    DeviceServiceData deviceData = new DeviceServiceData();
                    deviceData.PackageName = serviceList.get(i).serviceInfo.packageName;
                    deviceData.ServiceName = serviceList.get(i).serviceInfo.name;
                    deviceData.type = DeviceType.HMD;
                    mServiceSupportHmd.add(deviceData);
                    Log.d(TAG, String.format("hmd device service pkg: %s service: %s",
                            deviceData.PackageName, deviceData.ServiceName));
                }
            }
        }
        Log.d(TAG, String.format("total hmd device service count: %d",
            mServiceSupportHmd.size()));
    }

    /**
     * Writes "pkgName/serviceName" to the auth_hmd row unless it equals the current choice, in
     * which case nothing is written.
     */
    private void applyHmdSettings(String pkgName, String serviceName) {
        if (mSettingCursor == null) {
            Toast.makeText(mContext, "VR Server DB is not found", Toast.LENGTH_SHORT).show();
        } else {
            if (mHmdPkgName.equals(pkgName)
                    && mHmdServiceName.equals(serviceName)) {
                Log.i(TAG, "hmd pkg and service do not change. no need to update db");
            } else {
                Log.i(TAG, String.format("applyHmdSettings pkg: %s; service: %s",
                    pkgName, serviceName));
                try {
                    mSettingCursor.moveToFirst();

                    ContentValues cval = new ContentValues();
                    cval.put(Settings.System.NAME, DB_HMD_SERVICE);
                    // Stored in the same 'package/service' form that parseDevServiceName() splits
                    // on the next refresh.
                    cval.put(Settings.System.VALUE, pkgName + "/" + serviceName);
                    mContext.getContentResolver().update(mDevServiceSettingUri,
                        cval, Settings.System.NAME + " = ?",
                        new String[] {DB_HMD_SERVICE});

                    // The cached names change only after update() returns without throwing, so
                    // after a failure the same selection is written again on the next apply.
                    mHmdPkgName = pkgName;
                    mHmdServiceName = serviceName;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    Toast.makeText(mContext, "Update VR Server DB Error...",
                        Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Same scan as updateHmdServiceList() but keeps services whose supportController flag is true
     * and tags them CONTROLLER.
     */
    private void updateControllerServiceList() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("com.htc.intent.category.VRDEV");
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> serviceList = pm.queryIntentServices(intent,
            PackageManager.GET_META_DATA);

        mServiceSupportController = new ArrayList<DeviceServiceData>();
        for (int i = 0; i < serviceList.size(); ++i) {
            Bundle metadata = serviceList.get(i).serviceInfo.metaData;
            if (metadata != null) {
                boolean support = metadata.getBoolean("supportController");
                if (support) {
                    DeviceServiceData deviceData = new DeviceServiceData();
                    deviceData.PackageName = serviceList.get(i).serviceInfo.packageName;
                    deviceData.ServiceName = serviceList.get(i).serviceInfo.name;
                    deviceData.type = DeviceType.CONTROLLER;
                    mServiceSupportController.add(deviceData);

                    Log.d(TAG, String.format("controller device service pkg: %s service: %s",
                            deviceData.PackageName, deviceData.ServiceName));
                }
            }
        }
        Log.d(TAG, String.format("total controller device service count: %d",
            mServiceSupportController.size()));
    }

    /**
     * Controller counterpart of applyHmdSettings(): writes to the auth_controller row and updates
     * the cached controller names only on success.
     */
    private void applyControllerSettings(String pkgName, String serviceName) {

        if (mSettingCursor == null) {
            Toast.makeText(mContext, "VR Server DB is not found", Toast.LENGTH_SHORT).show();
        } else {
            if (mControllerPkgName.equals(pkgName)
                && mControllerServiceName.equals(serviceName)) {
                Log.i(TAG, "controller pkg and service do not change. no need to update db");
            } else {
                Log.i(TAG, String.format("applyControllerSettings pkg: %s; service: %s",
                    pkgName, serviceName));

                try {
                    mSettingCursor.moveToFirst();
                    ContentValues cval = new ContentValues();
                    cval.put(Settings.System.NAME, DB_CTRL_SERVICE);
                    cval.put(Settings.System.VALUE, pkgName + "/" + serviceName);
                    mContext.getContentResolver().update(mDevServiceSettingUri, cval,
                        Settings.System.NAME + " = ?", new String[] {DB_CTRL_SERVICE});

                    mControllerPkgName = pkgName;
                    mControllerServiceName = serviceName;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    Toast.makeText(mContext, "Update VR Server DB Error...",
                        Toast.LENGTH_SHORT).show();

                }
            }
        }
    }
}
