/*
 * State and no-op hooks shared by connector subclasses. The config bundle reaches mBundle either
 * directly through onConfigChanged or, if none came that way, from the decorator once the
 * environment is verified; getConfigValue then reads string values from it.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the helpers a VRPlatform drives with the VR activity's lifecycle. It keeps the owner,
 * the activity decorator and the latest config bundle the VR server sent.
 */
public class VRBaseServiceConnector {
    private static final String TAG = "VRBaseServiceConnector";

    protected Activity mOwner = null;
    /**
     * Not assigned in this class; while it stays null, onVrEnvironmentVerifyCompleted does
     * nothing.
     */
    protected VRActivityDecorator mDecorator = null;

    /**
     * The config bundle the decorator received from the VR server (notifyConfigChanged). It stays
     * null until the first one arrives.
     */
    protected Bundle mBundle = null;

    /**
     * Loading animation frames. Static, so the frames the config connector loads are the ones the
     * overlay decorator shows.
     */
    protected static List<Bitmap> mLoadingAnimation = new ArrayList<>();

    public void onCreate(Activity owner, Bundle savedInstanceState) {
        // Stores the owner only; savedInstanceState is ignored here.
        mOwner = owner;
    }

    /**
     * Empty hooks; subclasses override the ones they need.
     */
    public void onVRActivityResume() {
    }

    public void onVRActivityPause() {
    }

    public void onDestroy() {
    }

    /**
     * Picks up a config bundle that arrived before this connector was told about the environment.
     */
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        // Only fills a missing bundle, so one delivered earlier through onConfigChanged is not
        // overwritten.
        if (mBundle == null && mDecorator != null) {
            mBundle = mDecorator.mOEMConfigBundle;
        }
    }

    public void triggerClientReady() {
    }

    public void onConfigChanged(Bundle bundle) {
        Log.d(TAG, "onConfigChanged " + bundle);
        // Replaces the bundle outright; a null argument makes getConfigValue return null.
        mBundle = bundle;
    }

    /**
     * Returns the value of the key in the config bundle, or null when there is no bundle or no such
     * key.
     */
    public String getConfigValue(String key) {
        return mBundle != null ? mBundle.getString(key) : null;
    }
}
