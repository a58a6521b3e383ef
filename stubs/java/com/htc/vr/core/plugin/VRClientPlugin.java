/*
 * Stand-in for the VR server's client plugin, com.htc.vr.core.plugin.VRClientPlugin, which the
 * server ships in its plugin dex (dex/vr.plugin.client.dex). Under Robolectric the dex class
 * loader's parent (the SDK's own loader) finds this class. It counts how often it was applied.
 */
package com.htc.vr.core.plugin;

import android.util.Log;

public class VRClientPlugin implements VRPlugin {
    private static final String TAG = "VRClientPlugin";

    public static int sApplied = 0;

    @Override
    public void apply() {
        sApplied++;
        Log.d(TAG, "apply " + sApplied);
    }
}
