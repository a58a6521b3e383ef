/*
 * Changes the brightness of the owner activity's window only, through its LayoutParams; the system
 * brightness setting is left as it is.
 */
package com.htc.vr.sdk.frontend;

import android.app.Activity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Applies the environment the VR server asks of a client's window.
 */
public class ClientEnvironmentChecker {
    private static final String TAG = "ClientEnvChecker";

    private final Activity mOwner;

    public ClientEnvironmentChecker(Activity owner) {
        mOwner = owner;
    }

    /**
     * Turns the phone screen's backlight off while the VR server asks for a dim screen, and gives
     * the brightness back to the system otherwise. Must run on the UI thread.
     */
    public void setDimScreen(boolean dimScreen) {
        Log.d(TAG, "setDimScreen " + dimScreen);
        Window window = mOwner.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = dimScreen ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        // Changing the params object does not change the window until setAttributes applies it, so
        // this call is what takes effect.
        window.setAttributes(params);
    }
}
