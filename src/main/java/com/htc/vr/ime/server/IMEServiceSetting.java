/*
 * Holds integer constants for an input-method service (controller button bits, error codes,
 * service states and mode flags) and turns the manager service's action string into an explicit
 * intent. The Context passed in supplies the PackageManager that is queried, and the returned
 * intent is null when no installed service handles the action.
 */
package com.htc.vr.ime.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IMEServiceSetting {
    /**
     * Each button value is a single bit (1, 2, 4 up to 64), so several buttons can be combined in
     * one int; DEFAULT 112 is 16 + 32 + 64 (touch pad, trigger and bumper), and MAX 127 has every
     * bit from 1 to 64 set.
     */
    public static final int CONTROLLER_BUTTON_MIN = 0;
    public static final int CONTROLLER_BUTTON_MENU = 1;
    public static final int CONTROLLER_BUTTON_GRIP = 2;
    public static final int CONTROLLER_BUTTON_VOLUME_UP = 4;
    public static final int CONTROLLER_BUTTON_VOLUME_DOWN = 8;
    public static final int CONTROLLER_BUTTON_TOUCH_PAD = 16;
    public static final int CONTROLLER_BUTTON_TRIGGER = 32;
    public static final int CONTROLLER_BUTTON_BUMPER = 64;
    public static final int CONTROLLER_BUTTON_DEFAULT = 112;
    public static final int CONTROLLER_BUTTON_MAX = 127;

    /**
     * Zero means success and every failure code below is negative.
     */
    public static final int ERROR_NONE = 0;

    public static final int ERROR_BUSY = -1;

    public static final int ERROR_DISCONNECT_OVERLAY = -20;

    public static final int ERROR_CHARACTER_LIBRARY = -30;

    public static final int ERROR_INVALID_OPERATION = -40;

    public static final int ERROR_INVALID_PARAMETER = -50;

    public static final int ERROR_RE_SHOW_KEYBOARD = -60;

    public static final int SERVICE_STATE_STARTING = 0;

    public static final int SERVICE_STATE_IDLE = 1;

    public static final int SERVICE_STATE_BUSY = 2;

    public static final int SERVICE_STATE_DRAWING = 3;

    public static final int SERVICE_STATE_ERROR = 4;

    public static final int SERVICE_STATE_DESTROY = 5;

    /**
     * The mode flags are the distinct bits 1, 2 and 4, so they can be OR-ed together into one int.
     */
    public static final int MODE_FLAG_NO_HIDE_KEYBOARD = 0x1;

    public static final int MODE_FLAG_FIX_MOTION = 0x1<<1;

    public static final int MODE_FLAG_AUTO_FIT_CAMERA = 0x1<<2;

    private static final String ManagerServiceAction = "com.htc.vr.singleton.ime.manager.service";

    /**
     * Resolves the action to the first matching installed service and returns a copy of the action
     * intent with that component set, because the platform rejects implicit intents when binding
     * services.
     */
    public static Intent getManagerServiceIntent(Context context){
        PackageManager pm = context.getPackageManager();

        Intent servicesIntent = new Intent(ManagerServiceAction);
        List<ResolveInfo> services = pm.queryIntentServices(servicesIntent, 0);
        Intent explicitIntent = null;
        // A null list and an empty list are handled the same way: explicitIntent stays null and is
        // returned as is.
        if (services != null && services.size() != 0) {
            ResolveInfo resolveInfo = services.get(0);
            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            explicitIntent = new Intent(servicesIntent);
            explicitIntent.setComponent(component);
        }
        return explicitIntent;
    }

}
