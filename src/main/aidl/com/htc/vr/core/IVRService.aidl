package com.htc.vr.core;

/** Entry point of com.htc.vr.core.server/.VRService: the API versions it serves. */
interface IVRService {
    int getMinApiVersion();
    int getMaxApiVersion();
    IBinder getApi(int version);
}
