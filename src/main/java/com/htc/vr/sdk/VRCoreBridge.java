/*
 * Static-only bridge: setActions and notifyActivityCreate store references in package-visible
 * static fields, while the resume and pause notifications are forwarded straight to VRJniBridge.
 * Each setter replaces the previous value, so only the latest Actions and Activity are held.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.os.ParcelFileDescriptor;
import android.util.Log;

/**
 * Bridge between the native core and the activity that hosts it. The native core asks the
 * registered Actions for a connection to the VR server and is told about the activity's lifecycle.
 */
public class VRCoreBridge {
    private static final String TAG = "VRCoreBridge";

    /**
     * Requests the native core makes of the Java side.
     */
    public interface Actions {
        /**
         * Returns one end of a new connection to the VR server, or null if it cannot be made.
         */
        ParcelFileDescriptor makeConnection();
    }

    /**
     * The native core reads these two fields: the actions of the connected server and the activity
     * it renders for. Both stay null until set.
     */
    static Actions mActions = null;
    static Activity mActivity = null;

    public static void setActions(Actions actions) {
        Log.d(TAG, "setActions " + actions);
        mActions = actions;
    }

    public static void notifyActivityCreate(Activity activity) {
        Log.d(TAG, "notifyActivityCreate " + activity);
        // Holds a strong static reference, so the activity stays reachable until replaced.
        mActivity = activity;
    }

    public static void notifyActivityResume() {
        Log.d(TAG, "notifyActivityResume");
        // Only logs and forwards; no state in this class changes.
        VRJniBridge.onVRActivityResume();
    }

    public static void notifyActivityPause() {
        Log.d(TAG, "notifyActivityPause");
        VRJniBridge.onVRActivityPause();
    }
}
