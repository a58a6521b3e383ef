package com.htc.vr.internal;

/** Entry point of com.htc.vr.core.server/.WVRService: the binder of an API version. */
interface IWVRService {
    IBinder getApi(int version);
}
