/*
 * getDevices hands back the array native builds on each call, with no caching or copying on the
 * Java side.
 */
package com.htc.vr.core;

/**
 * Queries the native runtime about the devices it knows.
 */
public class VRCoreApi {

    // Devices attached now, built by native through DeviceInformation(id, type, button, touch, analog)
    static native DeviceInformation[] nativeGetDevices();

    public DeviceInformation[] getDevices() {
        return nativeGetDevices();
    }
}
