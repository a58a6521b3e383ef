/*
 * Logs each call and holds no state, so every call answers the same way: init gives 0,
 * setInputRequest gives false, and quit does nothing more.
 */
package com.htc.vr.core;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.htc.vr.core.plugin.IInputMapper;

/**
 * The input mapper held until the input mapping plugin loads. There is no plugin behind it, so it
 * maps nothing and turns every input request down.
 */
public class NopInputMapper implements InputMapperInterface {

    static final String TAG = "NopInputMapper";

    public NopInputMapper(Context context, IInputMapper plugin, IBinder binder) {
    }

    @Override public int init(int buildVersion) {
        Log.d(TAG, "init(" + buildVersion + "): no input mapping plugin");
        // The build version is only logged; it does not change the 0 returned.
        return 0;
    }

    @Override public void quit() {
        Log.d(TAG, "quit");
    }

    @Override public boolean setInputRequest(int type, InputAttribute[] input) {
        Log.d(TAG, "setInputRequest(" + type + "): no input mapping plugin");
        // Answers false for every type and input array, including null or empty ones.
        return false;
    }
}
