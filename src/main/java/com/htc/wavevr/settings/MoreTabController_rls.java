/*
 * Exposes one checkbox that mirrors the VR service's logger_performance setting. The constructor
 * inflates the layout, binds to the VR core service and wires the checkbox. When the connection
 * arrives, a main-looper runnable asks the service for its version-1 API binder and reads the
 * setting into the checkbox, retrying every 50 ms while the service reference is still null.
 * Checkbox changes are written back as the strings true or false only once that API interface is
 * held, and onDestroy unbinds if the bind succeeded.
 */
package com.htc.wavevr.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.htc.vr.internal.IWVRService;
import com.htc.vr.internal.IWVRService_api1;

public class MoreTabController_rls extends absTabContentController {
    /**
     * Version passed to getApi, whose returned binder is wrapped as the api1 interface.
     */
    private static final int SERVICE_VERSION = 1;
    private static String TAG = "MoreTabController_rls";

    private IWVRService vrservice = null;
    private IWVRService_api1 mService;
    Handler pHandler;

    Runnable getApiRunnable;

    private CheckBox cb_perfLog;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            vrservice = IWVRService.Stub.asInterface(service);
            Log.d(TAG, "onServiceConnected: isConnected");
            // The API binder is fetched by the posted runnable 50 ms later on the main looper, not
            // inside this callback.
            pHandler.postDelayed(getApiRunnable, 50);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "onServiceDisconnected: " + className);
            // Only the API interface is dropped, which stops checkbox writes; a later reconnect
            // posts the runnable again and restores it.
            mService = null;
        }
    };

    MoreTabController_rls(Context ctxt, ViewGroup viewRoot) {
        super(ctxt, viewRoot, R.layout.more_tab_rls);
        UpdateTabContent();
        // Bound to the main looper, so the runnable, including its checkbox update, runs on the UI
        // thread.
        pHandler = new Handler(Looper.getMainLooper());
        Intent vrCoreservicedIntent = new Intent();
        vrCoreservicedIntent.setClassName("com.htc.vr.core.server",
                "com.htc.vr.core.server.WVRService");
        // Binds by explicit package and class name; the result decides whether onDestroy unbinds.
        mBound = mContext.bindService(vrCoreservicedIntent, mConnection, Context.BIND_AUTO_CREATE);
        getApiRunnable = new Runnable() {
            public void run() {
                if (vrservice != null) {
                    try {
                        IBinder binder = vrservice.getApi(SERVICE_VERSION);
                        mService = IWVRService_api1.Stub.asInterface(binder);
                        Log.d(TAG, "onServiceConnected: isChecked = "
                                + getBoolean(mService, "logger_performance"));
                        // setChecked fires the change listener when the state changes, which
                        // writes the just-read value back since mService is now set.
                        if (mService != null)
                            cb_perfLog.setChecked(getBoolean(mService, "logger_performance"));
                    } catch (Exception ex) {
                        Log.d(TAG, "Fail in switching Performance Log on/off");
                        Log.e(TAG, ex.toString());
                    }
                } else {
                    Log.d(TAG, "Service is not ready, wait 0.05 sec");
                    pHandler.postDelayed(getApiRunnable, 50);
                }
            }
        }; // Runnable


        cb_perfLog = mContentView.findViewById(R.id.cb_perfLog);
        cb_perfLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Toggles made before the API interface is obtained are only logged and never sent
                // to the service.
                if (mService != null) {
                    Log.d(TAG, "onCheckedChanged: " + isChecked);
                    putBoolean(mService, "logger_performance", isChecked);
                } else
                    Log.d(TAG, "onCheckedChanged: mService = null");
            }
        });
    }

    /**
     * The field initializer runs before the constructor body, so the bindService result stored
     * there is kept.
     */
    boolean mBound = false;

    @Override
    public void UpdateTabContent() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBound) {
            mContext.unbindService(mConnection);
        }

    }

    public boolean getBoolean(IWVRService_api1 service, String name) {
        boolean retVal = false;
        try {
            String value = service.getString(name);

            if (value != null) {
                // The setting is stored as a string: "true" in any letter case gives true, and any
                // other text, such as "1", gives false; a RemoteException also leaves false.
                retVal = Boolean.parseBoolean(value);
            } else {
                Log.e(TAG, " Null value get from name : " + name + " return false");
                retVal = false;
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return retVal;
    }

    public boolean putBoolean(IWVRService_api1 service, String name, boolean value) {
        Log.d(TAG, "putBoolean (" + name + ", " + value + ")");
        boolean retVal = false;
        try {
            // Example: false is sent as "false"; the service's own result is returned, or false if
            // the remote call throws.
            retVal = service.setString(name, String.valueOf(value));
        } catch (RemoteException e) {
            Log.e(TAG, e.toString() + " (" + name + ", " + value + ")");
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

}
