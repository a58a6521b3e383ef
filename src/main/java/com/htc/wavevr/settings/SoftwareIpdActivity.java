/*
 * Lets the user pick an HMD service and edit that component's software IPD record, which is stored
 * behind VRIrrelevantSetting.SoftwareIPD.URI. onCreate wires the views, registers a content
 * observer on that URI and fills a list of every stored record through SoftwareIpdAdapter.
 * initSoftwareIpdUI then reads the current selection and loads its record into the switch and text
 * field. Choosing another service in setSelectedHmd changes mComponentName and reloads those
 * widgets. Apply writes them back through saveHMDSetting, and any change under the URI makes the
 * observer rebuild and redraw the list.
 */
package com.htc.wavevr.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.vr.core.VRIrrelevantSetting;
import com.htc.vr.tools.VRData;
import com.htc.vr.tools.VRData2;

import java.util.List;
import java.util.Vector;

public class SoftwareIpdActivity extends Activity {

    private ListView mListView;
    private SoftwareIpdAdapter mAdapter;
    private static String TAG = "SoftwareIpdActivity";

    private Switch mSwitchSoftwareIpdEnable;
    private EditText mSoftwareIpdValue;
    private Button mBtnApply;

    /**
     * Last values loaded from or written to the provider, kept as text: the enable flag as "true"
     * or "false", and the IPD exactly as typed.
     */
    private String mCurrentIsEnable;
    private String mCurrentValue;
    /**
     * Key of the record being edited, built as package name, underscore, service class name, e.g.
     * "com.example.vr_com.example.vr.HmdService". Every query, insert and update matches rows on
     * it.
     */
    private String mComponentName;

    MyContentObserver myContentObserver;

    /**
     * Static and assigned in onCreate; the adapter and observer inner classes read it as well.
     */
    private static ContentResolver mContentResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_software_ipd);

        mContentResolver = getContentResolver();
        // The Handler is created on the thread running onCreate, so onChange runs there.
        // notifyForDescendants is true, so changes to URIs below SoftwareIPD.URI fire it too.
        myContentObserver = new MyContentObserver(new Handler());
        mContentResolver.registerContentObserver(VRIrrelevantSetting.SoftwareIPD.URI, true, myContentObserver);

        mSwitchSoftwareIpdEnable = findViewById(R.id.software_ipd_switch);
        mSoftwareIpdValue = findViewById(R.id.software_ipd);
        mBtnApply = findViewById(R.id.ipd_apply_btn);
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Apply changed clicked");
                saveHMDSetting();
            }
        });
        mListView = this.findViewById(R.id.swipd_listview);

        Log.d(TAG, "update device list");

        // The adapter queries every stored record in its constructor, so the list is filled before
        // the selected HMD is resolved below.
        mAdapter = new SoftwareIpdAdapter(SoftwareIpdActivity.this);
        mListView.setAdapter(mAdapter);
        // Passed true here, so the no-permission branch of initSoftwareIpdUI is not taken from
        // onCreate.
        initSoftwareIpdUI(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "mContentResolver.unregisterContentObserver");
        // Pairs with the registration in onCreate, so the observer stops calling into this
        // activity's adapter once it is destroyed.
        mContentResolver.unregisterContentObserver(myContentObserver);
    }

    /**
     * With isPackageActive false, the selected-HMD button becomes a shortcut to this app's system
     * details page. Otherwise it opens the chooser, shows the label of the stored selection and
     * loads that component's IPD record. Returns early if the layout has no such button.
     */
    private void initSoftwareIpdUI(boolean isPackageActive) {
        Log.d(TAG, "PACKAGE:" + isPackageActive);
        Button hmdBtn = findViewById(R.id.btn_selected_hmd);
        if (hmdBtn == null) {
            return;
        }

        if (!isPackageActive) {
            hmdBtn.setText("No Permssion");
            hmdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packageName = getPackageName();
                    launchSettings(packageName);
                }
            });

        } else {
            hmdBtn.setText(R.string.dlg_title_selected_hmd);
            hmdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedHmd(v);
                }
            });


            // The stored selection has the form "package/service"; the first two slash-separated
            // parts are taken as package and class name.
            String data = VRData.getString(mContentResolver, VRData2.Auth.URI, VRData2.Auth.SELECTED_HMD);
            String[] select = data.split("/");
            String packageName = select[0];
            String serviceName = select[1];
            Log.d(TAG, "hmd package:" + packageName);
            Log.d(TAG, "hmd service:" + serviceName);

            Vector<ResolveInfo> vector = getInstalledPackages("supportHmd");
            // The button keeps its default text unless a supportHmd service matches both package
            // and class name; with several matches the last label set stays.
            for (ResolveInfo info : vector) {
                ServiceInfo service = info.serviceInfo;
                Log.d(TAG, "service name:" + service.name + " equal:"+ service.name.equals(serviceName) );
                Log.d(TAG, "package name:" + service.packageName + " equal:"+ service.packageName.equals(packageName) );
                if (service.name.equals(serviceName) && service.packageName.equals(packageName)) {
                    hmdBtn.setText(service.loadLabel(getPackageManager()));
                }
            }
            // Every slash becomes an underscore, giving the same key form that setSelectedHmd
            // builds, so both paths query the same row.
            mComponentName = data.replace("/", "_");
            Log.i(TAG,"mComponentName " + mComponentName);
            showSelectedHMDSetting(mComponentName);
        }
    }

    /**
     * Opens the system application details screen for packageName. Any exception from
     * startActivity, such as no activity handling the intent, is only printed.
     */
    private void launchSettings(String packageName) {
        Log.d(TAG, "PACKAGE:" + packageName);
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + packageName));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows every service that declares supportHmd by its label. Picking entry i indexes
     * installedPackages with the same i, so labels and vector must stay in the same order. With
     * none found, only an install prompt with a cancel button appears.
     */
    public void setSelectedHmd(View v){
        Vector<ResolveInfo> installedPackages = getInstalledPackages("supportHmd");
        String[] display = new String[installedPackages.size()];
        for (int i = 0;i<display.length;i++) {
            display[i] = installedPackages.get(i).serviceInfo.loadLabel(getPackageManager()).toString();
        }

        if(display.length > 0) {
            new AlertDialog.Builder(this).setTitle(R.string.dlg_title_selected_hmd).setItems(display, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d(TAG, "set current hmd: " + installedPackages.get(i).serviceInfo.name);
                            Button hmdBtn = findViewById(R.id.btn_selected_hmd);
                            hmdBtn.setText(installedPackages.get(i).serviceInfo.loadLabel(getPackageManager()));
                            // set value
                            mComponentName = installedPackages.get(i).serviceInfo.packageName
                                    + "_" + installedPackages.get(i).serviceInfo.name;

                            // This handler only reloads the widgets for the new key; nothing is
                            // stored until Apply is pressed.
                            showSelectedHMDSetting(mComponentName);
                        }
                    }).setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            }).show();
        }else{
            new AlertDialog.Builder(this).setTitle(R.string.dlg_title_install_hmd)
                    .setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }).show();
        }
    }

    /**
     * Finds services answering ACTION_MAIN in the VRDEV category and keeps those whose meta-data
     * holds true under the key type. A missing key or missing meta-data counts as false, and order
     * follows what PackageManager returns.
     */
    private Vector<ResolveInfo> getInstalledPackages(String type) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("com.htc.intent.category.VRDEV");
        // GET_META_DATA is needed; without it serviceInfo.metaData is null and every service would
        // be dropped.
        List<ResolveInfo> devList = getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        Vector<ResolveInfo> packageVector = new Vector<ResolveInfo>();
        for(int i=0;i<devList.size();i++) {
            Bundle metaData = devList.get(i).serviceInfo.metaData;
            Log.d(TAG, i + ": " + devList.get(i).serviceInfo.name + " metaData: " + devList.get(i).serviceInfo.metaData);
            if (metaData != null) {
                if (metaData.getBoolean(type)) {
                    packageVector.add(devList.get(i));
                    Log.d(TAG, "add: " + devList.get(i).serviceInfo.name);
                }
            }
        }
        return packageVector;
    }

    /**
     * Validates the typed IPD, then writes the enable flag and value for mComponentName, updating
     * when exactly one row exists and inserting otherwise. A toast reports success or failure
     * either way.
     */
    private void saveHMDSetting() {
        Log.d(TAG, "saveHMDSetting - Save HMD Settings for Software IPD");
        if (mSoftwareIpdValue.getText().toString().isEmpty()) {
            Log.i(TAG, "There are no settings from user");
            showToastMsg("Please input ipd value!");
            return;
        }

        float ipd;
        try {
            // Float.valueOf accepts forms such as "6.3e-2" as well as "0.063".
            ipd = Float.valueOf(mSoftwareIpdValue.getText().toString());
        } catch (NumberFormatException e) {
            ipd = Float.NaN; // not a number: refused below like a value out of range
        }
        // Worked example: "0.063" passes, while "63" or "0.1" is refused and nothing is written.
        if (!checkIpdValidate(ipd)) {
            Log.w(TAG, "Software ipd is not valid, should between 0.05 and 0.08");
            showToastMsg("Ipd value is not valid !! Between 0.05 and 0.08");
            return;
        }
        mCurrentIsEnable = Boolean.toString(mSwitchSoftwareIpdEnable.isChecked());
        mCurrentValue = mSoftwareIpdValue.getText().toString();
        // True only when the query returns exactly one row for this key; zero rows, several rows
        // or a null cursor lead to an insert.
        boolean isExisted = checkDataValidate();

        ContentValues cv = new ContentValues();
        cv.put("component", mComponentName);

        // pkg_name is the text before the first underscore, e.g.
        // "com.example.vr_com.example.vr.Svc" gives "com.example.vr".
        String[] select = mComponentName.split("_");
        String packageName = select[0];
        cv.put("pkg_name", packageName);

        cv.put("enable", mCurrentIsEnable);
        cv.put("value", mSoftwareIpdValue.getText().toString());
        boolean isSaved = false;
        if (isExisted) {
            // ret is the number of rows changed; zero leaves isSaved false, so the failure toast
            // shows.
            int ret = mContentResolver.update(VRIrrelevantSetting.SoftwareIPD.URI,
                    cv, "component=?",
                    new String[] { mComponentName });
            if (ret > 0) {
                mCurrentIsEnable = Boolean.toString(mSwitchSoftwareIpdEnable.isChecked());
                mCurrentValue = mSoftwareIpdValue.getText().toString();
                isSaved = true;
            }
        }else{
            // A null Uri from the provider counts as a failed insert.
            Uri uri = mContentResolver.insert(VRIrrelevantSetting.SoftwareIPD.URI, cv);
            if (uri != null) {
                Log.i(TAG, "saveHMDSetting : " + uri);
                mCurrentIsEnable = Boolean.toString(mSwitchSoftwareIpdEnable.isChecked());
                mCurrentValue = mSoftwareIpdValue.getText().toString();
                isSaved = true;
            }
        }
        Log.i(TAG, "Component : " + mComponentName + " is " +isExisted);
        showToastMsg(isSaved ? "Apply software ipd success!!" : "Apply software ipd fail!!");
    }

    /**
     * Puts the cached flag and value back into the widgets. parseBoolean treats anything other
     * than "true" (any case) as false, including null.
     */
    private void restoreHMDSetting() {
        mSwitchSoftwareIpdEnable.setChecked(Boolean.parseBoolean(mCurrentIsEnable));
        mSoftwareIpdValue.setText(mCurrentValue);
    }
    /**
     * Both ends are inclusive, so 0.05 and 0.08 pass and 0.0801 does not.
     */
    private boolean checkIpdValidate(float ipdvalue) {
        Log.i(TAG,"input ipd: " + ipdvalue);
        if (0.05f <= ipdvalue && 0.08f >= ipdvalue) {
            return true;
        }
        return false;
    }

    private void showToastMsg(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Columns requested by checkDataValidate, which only counts the returned rows.
     */
    private static String[] sprojection = new String[] {
            "component",
            "enable",
            "value"
    };
    /**
     * Counts rows whose component equals mComponentName; the finally block closes the cursor even
     * if getCount throws.
     */
    private boolean checkDataValidate() {
        String selection = "component=?";
        String[] selectionargs = new String[] { mComponentName };

        Cursor pCursor = mContentResolver.query(VRIrrelevantSetting.SoftwareIPD.URI,
                sprojection, selection, selectionargs, null);

        if (pCursor == null) {
            return false;
        }
        try {
            return pCursor.getCount() == 1;
        } finally {
            pCursor.close();
        }
    }

    /**
     * Clears the switch and field first, so a component with no row shows off and empty. Each
     * matching row is then copied into both the widgets and the cached mCurrent values, and the
     * last row wins if several match.
     */
    private void showSelectedHMDSetting(String component) {
        Log.i(TAG,"showSelectedHMDSetting : component is " + component);
        String[] projection =  new String[] {
                "component",
                "enable",
                "value"
        };
        String selectionClause = "component = ?";
        String[] selectionArgs = new String[] { component };
        Cursor cursor = mContentResolver.query(VRIrrelevantSetting.SoftwareIPD.URI, projection,
                selectionClause, selectionArgs, null);
        mSwitchSoftwareIpdEnable.setChecked(false);
        mSoftwareIpdValue.setText(null);
        if (cursor == null) {
            Log.i(TAG,"showSelectedHMDSetting : cursor is null");
            // With no cursor, the cached values become "false" and empty text, matching the
            // cleared widgets.
            mCurrentIsEnable = Boolean.toString(mSwitchSoftwareIpdEnable.isChecked());
            mCurrentValue = mSoftwareIpdValue.getText().toString();
            return ;
        } else {
            Log.i(TAG,"showSelectedHMDSetting - count is : " + cursor.getCount());
            try {
                while(cursor.moveToNext()) {
                    Log.i(TAG,"showSelectedHMDSetting - mSwitchSoftwareIpdEnable " + cursor.getString(cursor.getColumnIndex("enable")));
                    Log.i(TAG,"showSelectedHMDSetting - mSoftwareIpdValue " + cursor.getString(cursor.getColumnIndex("value")));

                    mCurrentIsEnable = cursor.getString(cursor.getColumnIndex("enable"));
                    mCurrentValue = cursor.getString(cursor.getColumnIndex("value"));
                    mSwitchSoftwareIpdEnable.setChecked(Boolean.parseBoolean(mCurrentIsEnable));
                    mSoftwareIpdValue.setText(mCurrentValue);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Read-only list of every stored IPD record, one Item per row, each shown through the
     * formatted prefix strings.
     */
    class SoftwareIpdAdapter extends BaseAdapter {
        private static final String DEVICE_CATEGORY = "com.htc.intent.category.VRDEV";

        final Context mContext;
        Vector<Item> mVector = new Vector<Item>();

        class Item {
            public String componentName;
            public String isEnable;
            public String value;
        }

        /**
         * Builds rows in a local vector and only then replaces mVector, so a null cursor leaves
         * the list empty. Callers must call notifyDataSetChanged afterwards for the ListView to
         * redraw.
         */
        public void updateSoftwareIpdInfo() {
            Log.i(TAG,"updateSoftwareIpdInfo + ");
            String[] projection =  new String[] {
                    "component",
                    "enable",
                    "value"
            };
            Vector<Item> vector= new Vector<Item>();
            Cursor cursor = mContentResolver.query(VRIrrelevantSetting.SoftwareIPD.URI, projection,
                    null, null, null);
            if (cursor == null) {
                Log.i(TAG,"cursor is null");
            } else {
                Log.i(TAG,"updateSoftwareIpdInfo - count is : " + cursor.getCount());
                try {
                    while(cursor.moveToNext()) {
                        Item swIpd = new Item();
                        swIpd.componentName = cursor.getString(cursor.getColumnIndex("component"));
                        swIpd.isEnable = cursor.getString(cursor.getColumnIndex("enable"));
                        swIpd.value = cursor.getString(cursor.getColumnIndex("value"));
                        Log.i(TAG, "swIpd.componentName " + swIpd.componentName);
                        vector.add(swIpd);
                    }
                } finally {
                    cursor.close();
                }
            }
            mVector.removeAllElements();
            mVector.addAll(vector);
            Log.i(TAG,"updateSoftwareIpdInfo - ");
        }

        public SoftwareIpdAdapter(Context context) {
            super();
            mContext = context;
            // Loading in the constructor makes getCount correct as soon as setAdapter attaches the
            // adapter.
            updateSoftwareIpdInfo();
        }

        @Override
        public int getCount() {
            return mVector.size();
        }

        @Override
        public Object getItem(int position) {
            return mVector.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing may rely on stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is offered; the three TextViews are looked up on
            // each call.
            if (convertView == null) {
                convertView = ViewGroup.inflate(mContext, R.layout.listitem_softwareipd, null);
            }
            TextView tvComponentName = convertView.findViewById(R.id.tvComponentName);
            TextView tvIsEnable = convertView.findViewById(R.id.tvIsEnable);
            TextView tvValue = convertView.findViewById(R.id.tvValue);

            Item swipd = mVector.get(position);
            if (swipd != null) {
                tvComponentName.setText(mContext.getString(R.string.software_ipd_HMD_prefix, swipd.componentName));
                tvIsEnable.setText(mContext.getString(R.string.software_ipd_enable_prefix, swipd.isEnable));
                tvValue.setText(mContext.getString(R.string.software_ipd_value_prefix, swipd.value));
            }
            return convertView;
        }
    }

    /**
     * Refreshes only the list when the provider notifies a change under SoftwareIPD.URI; the
     * switch and field keep what they show.
     */
    class MyContentObserver extends ContentObserver {

        public MyContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
           Log.i(TAG, "onChange!! selfChange +" + selfChange);

            mAdapter.updateSoftwareIpdInfo();
            mAdapter.notifyDataSetChanged();

           Log.i(TAG, "onChange!! selfChange -" + selfChange);
        }
    }
}
