/*
 * Static native entry points into wvr_runtime, loaded at class initialization, for activity resume
 * and pause and for SDK version, gaze trigger type and interaction mode.
 */
package com.htc.vr.sdk;

/**
 * WaveVR JNI Bridge to call C/C++ function
 */
public class VRJniBridge {
    static {
        System.loadLibrary("wvr_runtime");
    }

    public static native void onVRActivityResume();

    public static native void onVRActivityPause();

    public static native int nativeGetWaveSDKVersion();

    public static native int nativeGetGazeTriggerType();

    public static native int nativeGetInteractionMode();
}
