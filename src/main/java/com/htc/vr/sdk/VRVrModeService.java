/*
 * Links an Activity to Android VR platform features: VR mode with a listener service, sustained
 * performance mode, a VR thread, exclusive cores, a CPU usage sample from /proc/stat, and native
 * performance-manager init, resume and pause. Configuration strings read through getConfigValue
 * are parsed when the activity resumes with a bundle or when environment verification completes.
 * They decide whether a failed VR-mode enable shows a dialog and what that dialog says. onCreate
 * must run before the methods that use mOwner, and getCpuUsage keeps the previous sample so each
 * call reports usage since the last one.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VRVrModeService extends VRBaseServiceConnector {

    private final String TAG = "VRVrModeService";

    /**
     * Read from the wavevr_service config; decides whether a failed VR-mode enable shows a dialog.
     */
    private boolean mShowEnableNotify = false;
    /**
     * Also from that config; decides whether the dialog's OK button opens the VR listener settings
     * and which message the dialog shows.
     */
    private boolean mNavigateToVRhelper = false;
    /**
     * Changed only after setVrModeEnabled succeeds, so it keeps its old value when enabling fails.
     */
    private boolean mAndroidVRModeEnabled = false;

    /**
     * Title, content and alternate message come from one config string split on "&&"; they stay
     * empty until setVrModeServiceAttribute parses it.
     */
    private String enableWaveVRServiceTextHintTitle = "";
    private String enableWaveVRServiceTextHintContent = "";
    private String navigate_to_vrhelper_context = "";
    /**
     * Previous /proc/stat totals, null until the first getCpuUsage call.
     */
    private CpuStatus prevCpuStatus = null;

    private native boolean nativeInitVRPerformanceManager();
    private native void nativeResumeVRPerformanceManager();
    private native void nativePauseVRPerformanceManager();

    public VRVrModeService(VRActivityDecorator decorator) {
        super();
        mDecorator = decorator;
        // The native manager is set up here; triggerClientReady and triggerClientPause later
        // resume and pause it.
        nativeInitVRPerformanceManager();
    }


    @Override
    public void onCreate(Activity owner, Bundle savedInstanceState) {
        // mOwner is used by the VR mode, performance, thread and dialog methods, so this must run
        // before any of them.
        mOwner = owner;
    }

    @Override
    public void onVRActivityResume() {
        Log.d(TAG, "onVRActivityResume mBundle = " + mBundle);
        // Attributes are reloaded on resume only when a bundle is present.
        if (mBundle != null) {
            if (mDecorator != null) {
                Log.i(TAG, "setVrModeServiceAttribute");
                setVrModeServiceAttribute();
            }else{
                Log.e(TAG, "decorator in NULL");
            }
        }
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean supported) {
        super.onVrEnvironmentVerifyCompleted(supported);
        // Reloads attributes after the base class has handled the verification result.
        setVrModeServiceAttribute();
    }

    /**
     * A JSON error stops the parse and leaves any flag not yet read at its previous value; the
     * hint string is still processed afterwards.
     */
    private void setVrModeServiceAttribute() {
        try{
            String wavevr_service_config = getConfigValue("wavevr_service");
            Log.d(TAG, "wavevr_service_config = " + wavevr_service_config);
            if(wavevr_service_config != null && !wavevr_service_config.isEmpty()) {
                try {
                    JSONObject jsObj = new JSONObject(wavevr_service_config);
                    mShowEnableNotify = jsObj.getBoolean("show_enable_notify");
                    Log.d(TAG, "wavevr_service_config : show_enable_notify = " + mShowEnableNotify);
                    mNavigateToVRhelper = jsObj.getBoolean("navigate_to_VR_helper");
                    Log.d(TAG, "wavevr_service_config : navigate_to_VR_helper = " + mNavigateToVRhelper);

                } catch (JSONException e) {
                    Log.w(TAG, "Parsing wavevr_service_config error : " + e);
                } catch (Exception e) {
                    Log.w(TAG, "Parsing wavevr_service_config error :" + e);
                }
            } else {
                Log.w(TAG, "wavevr_service_config is empty.");
            }

            String enableWaveVRServiceTextHint = getConfigValue("enableWaveVRServiceTextHint");
            if(enableWaveVRServiceTextHint != null && !enableWaveVRServiceTextHint.isEmpty()) {
                // The hint needs at least three "&&"-separated parts, e.g. Title&&Body&&Other;
                // with fewer parts the split throws, the outer catch logs it, and fields assigned
                // before the throw keep their new values.
                enableWaveVRServiceTextHintTitle = enableWaveVRServiceTextHint.split("&&")[0];
                enableWaveVRServiceTextHintContent = enableWaveVRServiceTextHint.split("&&")[1];
                navigate_to_vrhelper_context = enableWaveVRServiceTextHint.split("&&")[2];
            } else {
                Log.w(TAG, "Can't find enableWaveVRServiceTextHint");
            }
        }catch (Exception exception) {
            Log.w(TAG, "SetVrModeServiceAttribute fail : " + exception);
        }
    }

    public boolean isVrModeEnabled() { return mAndroidVRModeEnabled; }

    public boolean setVrModeEnable(boolean enabled) {
        // Activity.setVrModeEnabled exists from API 24; older versions log and return false.
        if(Build.VERSION.SDK_INT >= 24) { //Build.VERSION_CODES.N
            String HTC_VRPackageName = "com.htc.vr.core.server";
            String HTC_VRServiceName = HTC_VRPackageName + ".VRListenerService";

            // Without the FEATURE_VR_MODE system feature the call is not attempted.
            if(!mOwner.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_VR_MODE)) {
                Log.w(TAG, "Failed to set VR mode: This platform don't support android vr");
                return false;
            }

            ComponentName htcComponentName =
                    new ComponentName(HTC_VRPackageName, HTC_VRServiceName);

            try {
                // The HTC listener service is passed as the VR listener component; on success the
                // state is recorded and true is returned.
                mOwner.setVrModeEnabled(enabled, htcComponentName);
                if(enabled) {
                    mAndroidVRModeEnabled = true;
                } else {
                    mAndroidVRModeEnabled = false;
                }
                Log.i(TAG, "SetVrModeEnabled success :" + enabled);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // NameNotFoundException from setVrModeEnabled is handled by checking whether the
                // listener's package is installed at all: if it is, the dialog path runs; if not,
                // the method only logs.
                List<ApplicationInfo> apps = mOwner.getPackageManager().getInstalledApplications(0);

                boolean found_htc_vr_package = false;
                for (ApplicationInfo app : apps) {
                    if (app.packageName.equals(HTC_VRPackageName)) {
                        found_htc_vr_package = true;
                        break;
                    }
                }
                if(found_htc_vr_package) {
                    // The dialog appears only when the config enables it; either way this branch
                    // returns false.
                    if (mShowEnableNotify) {
                        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(mOwner,
                                android.R.style.Theme_DeviceDefault_Light_Dialog))
                                .setTitle(enableWaveVRServiceTextHintTitle)
                                .setMessage(enableWaveVRServiceTextHintContent)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    // OK opens the VR listener settings only when
                                    // mNavigateToVRhelper is set; otherwise it just closes the
                                    // dialog.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if(mNavigateToVRhelper) {
                                            Log.d(TAG, "Navigate to VR helper services");
                                            Intent intent = new Intent(
                                                    "android.settings.VR_LISTENER_SETTINGS");
                                            mOwner.startActivity(intent);
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    // Cancel ends the owning activity.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Log.d(TAG, "Canceled, force close activity from VRVrModeService.");
                                        mOwner.finish();
                                    }
                                }).create();
                        // Neither touching outside nor the back key dismisses the dialog, so the
                        // user has to choose a button.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        // Without navigation, the alternate text replaces the content message set
                        // on the builder.
                        if(!mNavigateToVRhelper) {
                            dialog.setMessage(navigate_to_vrhelper_context);
                        }
                        // The message view exists only after show, so its text size is set
                        // afterwards.
                        dialog.show();
                        ((TextView)dialog.findViewById(android.R.id.message)).setTextSize(16);
                    }
                    Log.d(TAG, "VrModeEnable failed. " +
                            "To have a better VR experience, suggest to enable WaveVR service " +
                            "in VR helper services");
                    return false;
                } else {
                    Log.w(TAG, "Can't find any VRListenerService");
                }
            } catch(UnsupportedOperationException e) {
                Log.w(TAG, "Failed to set VR mode: " + e);
            } catch (Exception e) {
                Log.w(TAG, "Failed to set VR mode:" + e.getMessage());
                return false;
            }
        } else {
            Log.w(TAG, "Failed to set VR mode: " +
                    "setVrModeEnabled are not support Android SDK API level < 24 : " + Build.VERSION.SDK_INT);
        }
        return false;
    }

    public boolean setSustainedPerformanceMode(boolean enabled) {
        boolean result = false;
        // True only on API 24 or later, with PowerManager reporting support and the activity
        // having a window to update.
        if(Build.VERSION.SDK_INT >= 24) { //Build.VERSION_CODES.N
            PowerManager powerManager = (PowerManager) mOwner.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isSustainedPerformanceModeSupported()) {
                Log.d(TAG,"Sustained performance mode is not supported on this device.");
            } else {
                Window myWindow = mOwner.getWindow();
                if (myWindow == null) {
                    Log.w(TAG, "Activity does not have a window");
                } else {
                    myWindow.setSustainedPerformanceMode(enabled);
                    Log.d(TAG, "SetSustainedPerformanceMode success:" + enabled);
                    result = true;
                }
            }
        } else {
            Log.w(TAG, "setSustainedPerformanceMode are not support Android SDK API level < 24 : " + Build.VERSION.SDK_INT);
        }
        return result;
    }

    public boolean setVrThread(int tid) {
        boolean result = false;
        // Needs API 25 and the VR mode feature; true is returned only when
        // ActivityManager.setVrThread completes without an exception.
        if(Build.VERSION.SDK_INT >= 25) { //Build.VERSION_CODES.N_MR1
            if(!mOwner.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_VR_MODE)) {
                Log.w(TAG, "Failed to setVrThread: This platform don't support android vr.");
                return result;
            }
            ActivityManager activityManager = (ActivityManager) mOwner.getSystemService(
                    Context.ACTIVITY_SERVICE);
            try {
                ActivityManager.setVrThread(tid);
                Log.i(TAG, "Set Android VR thread : " + tid);
            } catch (Exception e) {
                Log.w(TAG, "Set Android VR thread failed");
                Log.w(TAG, "Warning: " + e.getMessage());
                return result;
            }
        } else {
            Log.w(TAG, "SetVrThread is not support under SDK version 25");
            return result;
        }
        result = true;
        return result;
    }

    public int[] getExclusiveCores() {
        // The returned core ids are logged at verbose level and returned unchanged.
        int[] excl_cores = Process.getExclusiveCores();
        if (excl_cores.length > 0) {
            Log.v(TAG, "HasExclusiveCores:" + excl_cores.length);
        }
        for (int i = 0; i < excl_cores.length; i++) {
            Log.v(TAG, "excl_cores : " + excl_cores[i]);
        }
        return excl_cores;
    }

    /**
     * Returns -1 on the first call, which only records a baseline, 0.0 when reading or the
     * arithmetic fails, and otherwise the busy percentage since the previous call.
     */
    public float getCpuUsage() {
        float cpuPercent = -1;
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1024)) {

            long idleTime = 0;
            long totalTime = 0;
            boolean cpuReaded = false;

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // Only the leading "cpu" lines are of interest; stop at the first other line
                if (line == null || cpuReaded || !line.startsWith("cpu")) {
                    break;
                }
                // The aggregate line's fields after the label are user, nice, system, idle,
                // iowait, irq and softirq; splitting on runs of spaces puts them in arr[1] to
                // arr[7].
                String arr[] = line.split(" +");
                if (arr[0].equals("cpu")) {
                    // Total is the sum of those seven counters and idle is the fourth; cpuReaded
                    // then ends the loop at the per-core lines that follow.
                    totalTime = Long.parseLong(arr[1]) + Long.parseLong(arr[2]) + Long.parseLong(arr[3])
                            + Long.parseLong(arr[4]) + Long.parseLong(arr[5])
                            + Long.parseLong(arr[6]) + Long.parseLong(arr[7]);
                    idleTime = Long.parseLong(arr[4]);
                    cpuReaded = true;
                }
            }

            if(prevCpuStatus == null) {
                prevCpuStatus = new CpuStatus();
                Log.d(TAG, "First time call getCurrentCPUusage()");
            } else {
                // Uses long arithmetic, so the fraction truncates: idle up 30 while total is up
                // 200 gives 100 - 3000/200 = 85. Equal totals throw ArithmeticException, which the
                // catch turns into 0.0.
                cpuPercent = 100 - (idleTime - prevCpuStatus.idletime) * 100 /(totalTime - prevCpuStatus.totaltime);
            }
            // The baseline is updated on every call that reads successfully, including the first.
            prevCpuStatus.totaltime = totalTime;
            prevCpuStatus.idletime = idleTime;
        } catch(Exception e) {
            Log.e(TAG, "getCurrentCPUusage : " + e);
            return 0.0f;
        }
        return cpuPercent;
    }

    /**
     * Last-seen /proc/stat totals kept between getCpuUsage calls.
     */
    private class CpuStatus {
        long totaltime;
        long idletime;
    }

    @Override
    public void triggerClientReady() {
        // Resumes the native performance manager set up in the constructor.
        nativeResumeVRPerformanceManager();
    }

    public void triggerClientPause() {
        // Pauses the native performance manager; triggerClientReady resumes it.
        nativePauseVRPerformanceManager();
    }
}
