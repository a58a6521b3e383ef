/*
 * Stand-in for the VR server's input mapping plugin under the name its plugin dex
 * (dex/vr.plugin.client.dex) gives it, com.htc.vr.core.plugin.InputMapperPlugin. Under Robolectric
 * the dex class loader's parent (the SDK's own loader) finds this class. It is the core stand-in's
 * plugin and keeps the server's module binder it is initialised with.
 */
package com.htc.vr.core.plugin;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

public class InputMapperPlugin extends stubs.core.InputMapperPlugin {
    private static final String TAG = "InputMapperPlugin";

    /** The last plugin the SDK initialised, and the module binder it was given. */
    public static InputMapperPlugin sInstance;
    public IBinder mModule;

    @Override
    public void init(Context context, Listener listener, IBinder binder) {
        Log.d(TAG, "init module " + binder);
        mModule = binder;
        sInstance = this;
        super.init(context, listener, binder);
    }
}
