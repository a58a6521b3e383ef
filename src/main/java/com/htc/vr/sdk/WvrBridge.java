package com.htc.vr.sdk;

/**
 * Tells the native runtime which VR server it runs against. The callers catch the
 * UnsatisfiedLinkError thrown when the runtime library is not loaded.
 */
public class WvrBridge {
    /**
     * The server's maxWaveServerVersion meta-data, 0 when unknown.
     */
    public static native void nativeSetRuntimeVerion(int version);

    /**
     * The server package's version code, 0 when unknown.
     */
    public static native void nativeSetServerVersionCode(int versionCode);
}
