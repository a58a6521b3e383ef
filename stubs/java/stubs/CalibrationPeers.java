/*
 * Stand-in for the calibration peers on the device: the controller's BLE device service and the HMD
 * e-compass calibration service. They answer the broadcasts that com.htc.compass and the settings
 * More tab send. The system property "stubs.calibration" (pass or fail, read at each start) chooses
 * the result, so both result screens can be reached.
 */
package stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

public class CalibrationPeers extends BroadcastReceiver {
    public static final String CTRL_START = "com.htc.calibration.ecompass.startservice";
    public static final String CTRL_RESULT = "com.htc.vr.bledevice.BleDeviceService.action.calibration_res";
    public static final String HMD_START = "com.htc.vr.hmd.calibration.ecompass.test.start";
    public static final String HMD_RESULT = "com.htc.vr.hmd.calibration.ecompass.test.result";
    public static final String HMD_CANCEL = "com.htc.vr.hmd.calibration.ecompass.test.cancel";
    public static final String CTRL_CAP = "com.htc.vr.controller.calibration.ecompass.test.capabilitycheck";
    public static final String HMD_CAP = "com.htc.vr.hmd.calibration.ecompass.test.capabilitycheck";
    public static final long CALIBRATION_MS = 2000;

    private static final int HMD_INDEX = 0;
    private static final int CONTROLLER_INDEX = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPendingHmd;

    public static void install(Context context) {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {CTRL_START, HMD_START, HMD_CANCEL, CTRL_CAP, HMD_CAP}) {
            filter.addAction(action);
        }
        context.registerReceiver(new CalibrationPeers(), filter);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (CTRL_START.equals(action)) {
            mHandler.postDelayed(result(context, CTRL_RESULT, CONTROLLER_INDEX), CALIBRATION_MS);
        } else if (HMD_START.equals(action)) {
            mPendingHmd = result(context, HMD_RESULT, HMD_INDEX);
            mHandler.postDelayed(mPendingHmd, CALIBRATION_MS);
        } else if (HMD_CANCEL.equals(action)) {
            if (mPendingHmd != null) {
                mHandler.removeCallbacks(mPendingHmd);
                mPendingHmd = null;
            }
        } else if (CTRL_CAP.equals(action) || HMD_CAP.equals(action)) {
            context.sendBroadcast(new Intent(action.replace("capabilitycheck", "capabilityresult")));
        }
    }

    private Runnable result(final Context context, final String action, final int deviceIndex) {
        final boolean pass = !"fail".equals(System.getProperty("stubs.calibration", "pass"));
        return new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent(action);
                result.putExtra("DEVICE_IDX", deviceIndex);
                result.putExtra("CAL_RES", pass);
                result.putExtra("CAL_LEVEL", pass ? 3 : 0);
                context.sendBroadcast(result);
            }
        };
    }
}
