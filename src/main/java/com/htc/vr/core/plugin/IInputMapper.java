/*
 * Contract for an input mapping plugin: init gives it a Context, the server binder and the
 * Listener it reports tables through, and the other calls feed it device changes and app input
 * requests.
 */
package com.htc.vr.core.plugin;

import android.content.Context;
import android.os.IBinder;

import com.htc.vr.core.DeviceInformation;
import com.htc.vr.core.InputAttribute;

import java.util.HashMap;

/**
 * The input mapping plugin (InputMapperPlugin in the server's plugin dex). It computes the mapping
 * table of each device type from the attached devices and the inputs an app requests.
 */
public interface IInputMapper {

    interface Listener {
        // A new mapping table for devType: each key (source) maps to its value (destination)
        void onChange(int devType, HashMap<InputAttribute, InputAttribute> table);
    }

    // binder is the server's plugin module for the input mapper
    void init(Context context, Listener listener, IBinder binder);

    /**
     * Receives the whole device set at once, whereas add and remove report one device.
     */
    void onDeviceTypeChanged(DeviceInformation[] devices);

    void add(DeviceInformation device);

    void remove(DeviceInformation device);

    void setInputRequest(int type, InputAttribute[] input);
}
