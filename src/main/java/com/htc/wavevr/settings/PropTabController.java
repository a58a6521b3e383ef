/*
 * Fills a list with the VR server package's version and one text entry per configured device. The
 * list is refreshed on construction, on the refresh button and whenever UpdateTabContent is
 * called. Each refresh hides the list, shows a progress bar and starts a worker thread that waits
 * for the VR runtime and collects the strings. The worker then hands them to the UI thread, which
 * swaps the bar back for the list with a new adapter. The context must be an Activity, since the
 * result is posted through runOnUiThread.
 */
package com.htc.wavevr.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.htc.vr.core.nano.VRDeviceState;
import com.htc.vr.core.nano.VRServerStatus;

import java.util.ArrayList;

/**
 * property tab controller handling UI logics of property tab. It shows VR
 * related devices information.
 */
public class PropTabController extends absTabContentController {
    private static String TAG = "PropTabController";

    PropTabController(Context ctxt, ViewGroup viewRoot) {
        super(ctxt, viewRoot, R.layout.prop_tab);
        UpdateTabContent();

        // refresh button for latest version information
        Button refreshBtn = mContentView.findViewById(R.id.refresh_prop_btn);
        // Reruns the whole asynchronous refresh, with each click starting its own worker thread.
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UpdateTabContent();
            }
        });
    }

    @Override
    public void UpdateTabContent() {
        updatePropertyUiAsync();
    }

    /**
     * update device property UI. This runs an asynchronous thread to read
     * server status to generate property UI content
     */
    private synchronized void updatePropertyUiAsync() {
        // The lock covers only this setup and the thread start, and the worker runs after it is
        // released; the views are held in finals so the worker's UI runnable can use them.
        final ListView listView = mContentView.findViewById(R.id.prop_list);
        final ProgressBar bar = mContentView.findViewById(R.id.prop_loading);
        listView.setVisibility(View.INVISIBLE);
        bar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until be ready
                while (!VrRuntimeHelper.IsVrInited()) {
                    Log.d(TAG, "wait for vr server being initialized..");
                    try {
                        Thread.sleep(100); // wait 100ms
                    } catch (InterruptedException e) {
                        Log.e(TAG, "being interrupted");
                        e.printStackTrace();
                    }
                }

                // read server status to retrieve device information
                ArrayList<String> al = new ArrayList<String>();
                try { // VR Server
                    PackageInfo pInfo;

                    // A missing server package adds a not-found line instead of a version, and
                    // device entries are still read.
                    pInfo = mContext.getPackageManager().getPackageInfo("com.htc.vr.core.server",
                            0);
                    String version = pInfo.versionName;
                    al.add(String.format("VR Server Version: %s", version));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    al.add("VR Server is not found!");
                }

                VRServerStatus status = VrRuntimeHelper.getDeviceConfigure();
                // With no status or no device array, the list shows only the server line.
                if (status == null || status.deviceState == null) {
                    Log.e(TAG, "either server status or deviceState array is null");
                } else {
                    int dev_cnt = status.deviceState.length;
                    for (int i = 0; i < status.deviceState.length; ++i) {
                        VRDeviceState dev_state = status.deviceState[i];
                        // Devices lacking config or its common section are logged and skipped, so
                        // they get no list entry.
                        if (dev_state.config == null || dev_state.config.common == null) {
                            Log.e(TAG, "deviceState.config == null || deviceState.config.common == null");
                            dev_cnt -= 1;
                            continue;
                        }
                        String trackingSystemName = dev_state.config.common.trackingSystemName;
                        String modelNumber = dev_state.config.common.modelNumber;
                        String renderModelName = "";
                        // The controller section is optional; without it the Render line stays
                        // blank.
                        if (dev_state.config.controller != null)
                            renderModelName = dev_state.config.controller.renderModelName;
                        String manufacturerName = dev_state.config.common.manufacturerName;
                        String firmwareVersion = dev_state.config.common.firmwareVersion;
                        String hardwareRevision = dev_state.config.common.hardwareRevision;
                        // Example: each device yields one six-line entry from Name through
                        // Hardware Rev, shown as a single list row; a null field is printed as
                        // "null" by String.format.
                        String deviceInfo = String.format("Name: %s\n", trackingSystemName)
                                + String.format("Model: %s\n", modelNumber)
                                + String.format("Render: %s\n", renderModelName)
                                + String.format("Manufacturer: %s\n", manufacturerName)
                                + String.format("Firmware: %s\n", firmwareVersion)
                                + String.format("Hardware Rev: %s", hardwareRevision);
                        al.add(deviceInfo);
                    }
                }

                // Copied into a final array so the UI runnable can capture it.
                final String[] rslt = al.toArray(new String[0]);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, and the fresh adapter replaces any previous one.
                        bar.setVisibility(View.INVISIBLE);
                        listView.setAdapter(new ArrayAdapter<String>(mContext,
                                android.R.layout.simple_list_item_1,
                                rslt));
                        listView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the inflated prop_tab layout, which the tab factory hands to the TabHost.
     */
    @Override
    public View GetContentView() {
        return mContentView;
    }
}
