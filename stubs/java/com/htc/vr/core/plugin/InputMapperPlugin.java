/*
 * Stand-in for the VR server's input mapping plugin under the name its plugin dex
 * (dex/vr.plugin.client.dex) gives it, com.htc.vr.core.plugin.InputMapperPlugin. Under Robolectric
 * the dex class loader's parent (the SDK's own loader) finds this class. It keeps the server's
 * module binder it is initialised with, the attached device of each type and the inputs the app
 * requested for that type, and whenever either changes it hands the listener a table from each
 * requested input the device has (as the device reports it: capability and axis type) to the input
 * the app requested.
 */
package com.htc.vr.core.plugin;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.htc.vr.core.DeviceInformation;
import com.htc.vr.core.InputAttribute;

import java.util.HashMap;
import java.util.Map;

public class InputMapperPlugin implements IInputMapper {
    private static final String TAG = "InputMapperPlugin";

    /** The last plugin the SDK initialised, and the module binder it was given. */
    public static InputMapperPlugin sInstance;
    public IBinder mModule;

    private final Map<Integer, DeviceInformation> mDevices = new HashMap<>();
    private final Map<Integer, InputAttribute[]> mRequests = new HashMap<>();
    private Listener mListener;

    @Override
    public void init(Context context, Listener listener, IBinder binder) {
        Log.d(TAG, "init module " + binder);
        mModule = binder;
        sInstance = this;
        mListener = listener;
    }

    @Override
    public void onDeviceTypeChanged(DeviceInformation[] devices) {
        mDevices.clear();
        for (DeviceInformation device : devices) {
            add(device);
        }
    }

    @Override
    public void add(DeviceInformation device) {
        mDevices.put(device.getType(), device);
        update(device.getType());
    }

    @Override
    public void remove(DeviceInformation device) {
        mDevices.remove(device.getType());
    }

    @Override
    public void setInputRequest(int type, InputAttribute[] input) {
        mRequests.put(type, input);
        update(type);
    }

    private void update(int type) {
        DeviceInformation device = mDevices.get(type);
        InputAttribute[] request = mRequests.get(type);
        if (device == null || request == null) {
            return;
        }
        HashMap<InputAttribute, InputAttribute> table = new HashMap<>();
        for (InputAttribute input : request) {
            int capability = device.getCapability(input.getId());
            if (capability != 0) {
                Integer axisType = device.getAxisType().get(input.getId());
                table.put(new InputAttribute(input.getId(), capability, axisType == null ? 0 : axisType), input);
            }
        }
        mListener.onChange(type, table);
    }
}
