/*
 * Stand-in for the VR server's input mapping plugin, com.htc.vr.core.plugin.InputMapperPlugin, which
 * the server ships in its plugin dex (dex/vr.plugin.client.dex). Under Robolectric the dex class
 * loader's parent (the SDK's own loader) finds this class. It keeps the server's module binder and
 * the attached devices, and maps each input an app requests to the same input of a device of that
 * type that has the requested capability.
 */
package com.htc.vr.core.plugin;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.htc.vr.core.DeviceInformation;
import com.htc.vr.core.InputAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputMapperPlugin implements IInputMapper {
    private static final String TAG = "InputMapperPlugin";

    /** The last plugin the SDK initialised. */
    public static InputMapperPlugin sInstance;

    public Context mContext;
    public Listener mListener;
    public IBinder mModule;
    private final List<DeviceInformation> mDevices = new ArrayList<>();
    private final Map<Integer, InputAttribute[]> mRequests = new HashMap<>();

    @Override
    public synchronized void init(Context context, Listener listener, IBinder binder) {
        Log.d(TAG, "init module " + binder);
        mContext = context;
        mListener = listener;
        mModule = binder;
        sInstance = this;
    }

    @Override
    public synchronized void onDeviceTypeChanged(DeviceInformation[] devices) {
        mDevices.clear();
        for (DeviceInformation device : devices) {
            mDevices.add(device);
        }
        for (int type : mRequests.keySet()) {
            update(type);
        }
    }

    @Override
    public synchronized void add(DeviceInformation device) {
        mDevices.add(device);
        update(device.getType());
    }

    @Override
    public synchronized void remove(DeviceInformation device) {
        for (int i = mDevices.size() - 1; i >= 0; i--) {
            if (mDevices.get(i).getId() == device.getId()) {
                mDevices.remove(i);
            }
        }
        update(device.getType());
    }

    @Override
    public synchronized void setInputRequest(int type, InputAttribute[] input) {
        mRequests.put(type, input);
        update(type);
    }

    private void update(int type) {
        InputAttribute[] request = mRequests.get(type);
        if (request == null || mListener == null) {
            return;
        }
        HashMap<InputAttribute, InputAttribute> table = new HashMap<>();
        for (InputAttribute wanted : request) {
            for (DeviceInformation device : mDevices) {
                int capability = device.getCapability(wanted.getId());
                if (device.getType() == type && (capability & wanted.getCapability()) == wanted.getCapability()) {
                    table.put(wanted, new InputAttribute(wanted.getId(), capability, wanted.getAxisType()));
                    break;
                }
            }
        }
        mListener.onChange(type, table);
    }
}
