package com.htc.vr.sdk.pluginkit;

/** Plug-in kit service of a device driver package; answers with one end of a connected socket. */
interface IVRDeviceConnector {
    ParcelFileDescriptor makeSocketConnection();
}
