/*
 * Adapts the base VR platform to one activity and its decorator, adding only a debug log and its
 * own platform type tag when it is constructed.
 */
package com.htc.vr.sdk.svrvrplatform;

import android.app.Activity;
import android.util.Log;

import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRPlatform;

/**
 * The platform of devices whose native layer reports SVR support. The application renders through
 * SVR itself, so this platform has no render host and only drives the connectors of VRPlatform.
 */
public class SvrVRPlatform extends VRPlatform
{
    private final String TAG = "Svr_VRPlatform";

    /**
     * VrPlatform constructor
     * @param activity the associated VrActivity
     * @param decorator the activity decorator of VrActivity
     */
    public SvrVRPlatform(Activity activity, VRActivityDecorator decorator)
    {
        super(activity, decorator);

        Log.d(TAG, "Constructor");
        // The tag is written after super() returns, so it overwrites any value the base
        // constructor leaves in mVRPlatformType.
        mVRPlatformType = "SVR";
    }
}
