package com.htc.vr.core;

import com.htc.vr.core.InteractionMode;

/** Implemented by the client (VRActivityDecorator's token); the VR server calls it. */
interface IVRClient_api1 {
    void finishActivity();
    void serverReady(boolean hasExternalDisplay, boolean dimScreen);
    String getSDKVersion();
    InteractionMode getInteractionMode();
    void updateOEMInternalBinder(IBinder oemBinder);
    void notifyConfigChanged(in Bundle data);
}
