/*
 * Connects the native runtime to an IInputMapper plugin that computes input mapping tables. Native
 * init creates the core API, registers for core events and hands every current device to the
 * plugin; attach, detach and update callbacks keep the plugin's device set current, and event 108
 * passes the full device list again. The plugin reports each new table through onChange, which
 * forwards it to native as pairs.
 */
package com.htc.vr.core;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.htc.vr.core.plugin.IInputMapper;

import java.util.HashMap;

public class InputMapper implements InputMapperInterface,
        ExtensionFunc.Callback,
        OnReceiveCoreEvent.Listener,
        IInputMapper.Listener {

    static final String TAG = "InputDevMapping";

    final Context mOwner;
    OnReceiveCoreEvent mReceive; // Receives core events
    /**
     * Set in init and cleared in quit; onEvent checks it under the same lock.
     */
    VRCoreApi mNativeApi;
    ExtensionFunc mExtensionFunc;
    final IInputMapper mMapping; // Compute input mapping table

    // Update mapped input's id to native
    static native void nativeSet(int type, InputAttribute[][] data);

    // Invalidate a native mapped table
    static native void nativeClear(int type);

    public InputMapper(Context context, IInputMapper plugin, IBinder binder) {
        mOwner = context;
        mExtensionFunc = new ExtensionFunc(mOwner, this);
        mMapping = plugin;
        // Runs before init, so the plugin has its context, this listener and the binder before any
        // device is added.
        mMapping.init(mOwner, this, binder);
    }

    @Override public synchronized void onEvent(int evt) {
        Log.d(TAG, "onEvent(" + evt + ")");

        switch (evt) {
        // Event code 108 hands the plugin the complete device list; other codes are ignored.
        case 108:
            if (mNativeApi == null) {
                break; // quit has run
            }
            DeviceInformation[] devices = mNativeApi.getDevices();
            mMapping.onDeviceTypeChanged(devices);
            break;
        default:
            break;
        }
    }

    @Override public void onDeviceAttach(DeviceInformation dev) {
        mMapping.add(dev);
    }

    @Override public void onDeviceDeattach(DeviceInformation dev) {
        mMapping.remove(dev);
        nativeClear(dev.getType()); // Invalidate the native mapping for this device type
    }

    @Override public void onDeviceUpdate(DeviceInformation dev) {
        // Remove then add, so the plugin rebuilds from the updated information instead of keeping
        // the old entry.
        mMapping.remove(dev);
        mMapping.add(dev);
    }

    /**
     * Always returns 0; being synchronized with onEvent and quit, an event never sees mNativeApi
     * half set.
     */
    @Override public synchronized int init(int buildVersion) {
        Log.d(TAG, "call by native WVR_Init");
        mNativeApi = new VRCoreApi();
        mReceive = new OnReceiveCoreEvent();
        mReceive.registerEventListener(this);

        DeviceInformation[] devices = mNativeApi.getDevices();
        for (DeviceInformation dev : devices) {
            mMapping.add(dev);
        }

        return 0;
    }

    @Override public synchronized void quit() {
        Log.d(TAG, "call by native WVR_Quit");
        mReceive = null;
        mNativeApi = null;
    }

    @Override public boolean setInputRequest(int type, InputAttribute[] input) {
        Log.d(TAG, "call by native WVR_SetInputRequest");
        // Always reports success; the plugin answers later through onChange.
        mMapping.setInputRequest(type, input);
        return true;
    }

    // Pass the new mapping table to native as (source, destination) pairs.
    @Override public void onChange(int devType, HashMap<InputAttribute, InputAttribute> table) {
        Log.d(TAG, "devType: " + devType + ", table size: " + table.size());
        // One [source, destination] row per key, in HashMap iteration order, which is unspecified.
        InputAttribute[][] data = new InputAttribute[table.size()][2];

        int k = 0;
        for (InputAttribute a : table.keySet()) {
            data[k][0] = a;
            data[k][1] = table.get(a);
            k++;
        }

        nativeSet(devType, data);
    }

    static {
        // Runs at class initialization, so the library is loaded before any native method here can
        // be called.
        System.loadLibrary("wvr_runtime");
    }
}
