/*
 * Delegating Activity: every framework callback is passed to the VR object created in onCreate. On
 * the way up (create, start, resume) the framework runs first, and on the way down (pause, stop,
 * destroy) VR runs first, so VR is active only inside the framework's live window. Input callbacks
 * give VR the first chance and fall back to the framework only when VR leaves the event
 * unconsumed.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.htc.vr.R;

/**
 * An Activity that runs in VR: it owns a VR and forwards its lifecycle, key, touch and focus
 * calls to it. A VR application extends it and may override the runtime callbacks, calling super.
 */
public class VRActivity extends Activity {
    private static final String TAG = "VRActivity";

    protected VR mVR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so every other callback depends on onCreate having run; that holds under
        // the normal Activity lifecycle.
        mVR = new VR(this);
        mVR.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVR.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVR.onResume();
    }

    @Override
    protected void onPause() {
        mVR.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mVR.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mVR.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mVR.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mVR.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mVR.onLowMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit: when VR returns true, the framework handler is never called.
        return mVR.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mVR.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mVR.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same rule for touch: a consumed event never reaches the view hierarchy.
        return mVR.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mVR.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /**
     * The VR server has verified the environment; rendering starts from here.
     */
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        mVR.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
    }

    public void onConfigChanged(Bundle bundle) {
        // Passes the bundle to VR unchanged; this class keeps no copy.
        mVR.onConfigChanged(bundle);
    }

    public void onNativeReady() {
        mVR.onNativeReady();
    }

    /**
     * Lets the native fade-out run for its duration, then finishes with the fade transition.
     */
    public void closeVrActivity() {
        Log.d(TAG, "[FadeOut] closeVrActivity");
        mVR.doVRStartActivity(new Runnable() {
            @Override
            public void run() {
                // Runs only when VR invokes the Runnable; the transition override must follow
                // finish to apply to this close.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
