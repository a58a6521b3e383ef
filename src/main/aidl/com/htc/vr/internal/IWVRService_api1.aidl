package com.htc.vr.internal;

/** API 1 of WVRService: the server's named string settings. */
interface IWVRService_api1 {
    String getString(String name);
    boolean setString(String name, String value);
}
