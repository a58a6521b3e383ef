/*
 * Keeps the Context it was built with and exposes one native boolean query; the answer comes
 * entirely from native code.
 */
package com.htc.vr.sdk;

import android.content.Context;

/**
 * Questions the platform puts to the native runtime about the connected HMD.
 */
public class JNIBridge {
    private Context mContext;

    public JNIBridge(Context context) {
        mContext = context;
    }

    /**
     * Asks the runtime whether the HMD tracks six degrees of freedom.
     */
    public native boolean checkHMD6DoF();
}
