package com.htc.vr.core;

/** Handed out by IVRBootstrapService: tells whether a newer client module exists and serves it. */
interface IVRClientUpdateService {
    boolean checkUpdate(int hostVersionCode, String hostVersionName, int moduleVersionCode, String moduleVersionName);
    AssetFileDescriptor openUpdateApk();
}
