/*
 * Runs a two-screen compass calibration flow: onCreate saves the calibration type from the
 * launching intent in a static field, then shows a new input screen. The input screen registers
 * this activity's receiver and starts a countdown. A result broadcast reaching MyReceiver, or the
 * countdown's timeout, switches to the single result screen and refreshes it. currentFragment
 * records which screen is shown, so the back key either returns from results to a new input screen
 * or finishes the activity.
 */
package com.htc.compass;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.htc.compass.fragment.InputFragment;
import com.htc.compass.fragment.ResultFragment;
import com.htc.compass.widget.CountdownTimer;

public class MainActivity extends AppCompatActivity {

    private final String TAG = "ECompassCalibration";
    public static final String ctrl_ecompass = "ctrl_ecompass";
    public static final String hmd_ecompass = "hmd_ecompass";
    public static final String calib_type = "type";

    /**
     * Static so the fragments can read it through CalibrationType() without holding the activity;
     * it is null when the launching intent has no "type" extra, and then it matches neither known
     * type.
     */
    private static String selCalibrationType;
    public static String CalibrationType(){
        return selCalibrationType;
    }

    private Fragment currentFragment;
    private InputFragment myInputFragment;
    private ResultFragment myResultFragment;
    private MyReceiver myReceiver;

    public MainActivity() {
        myReceiver = null;
        myInputFragment = null;
        myResultFragment = null;
        currentFragment = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setImmersive(true);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calib);
        Intent intent = getIntent();
        Log.d(TAG, String.format("calibration type: %s", intent.getStringExtra(calib_type)));
        // Must be set before the input screen builds its view, which reads it to choose the hint
        // image and the start action.
        selCalibrationType = intent.getStringExtra(calib_type);

        // init member variables
        myReceiver = new MyReceiver();
        // Created once and reused for every run, so each refreshUI overwrites the values shown by
        // the previous one.
        myResultFragment = ResultFragment.newInstance();

        switchInputFragment();
    }

    /**
     * A new InputFragment on every switch gives each attempt fresh state; the listener reads the
     * myInputFragment field when it fires, so it acts on the current input screen.
     */
    private void newInputFragment(){
        myInputFragment = InputFragment.newInstance();
        CountdownTimer.OnCountDownListener listener = new CountdownTimer.OnCountDownListener() {
            @Override
            public void onTimeout() {
                // stopCountdown also unregisters the receiver and, for the HMD type, broadcasts
                // the cancel action before the result screen appears.
                myInputFragment.stopCountdown();
                switchResultFragment();
                // no result came: an intent without extras shows a failure, not the last run's result
                myResultFragment.refreshUI(new Intent());
            }
        };
        myInputFragment.setOnCountdownListener(listener);
    }

    private void switchInputFragment() {
        newInputFragment();
        switchFragment(myInputFragment);
        // Assigned after the switch because onBackPressed compares this reference by identity to
        // decide what back does.
        currentFragment = myInputFragment;
    }

    private void switchResultFragment() {
        switchFragment(myResultFragment);
        currentFragment = myResultFragment;
    }

    private void switchFragment(Fragment fragment) {
        // onBackPressed below never calls super, so the back key is driven by currentFragment, not
        // by this back stack. A result may arrive while the activity is stopped; onCreate rebuilds
        // the screen anyway, so the saved state does not need this switch.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public MyReceiver getMyReceiver() {
        return myReceiver;
    }

    @Override
    public void onBackPressed() {
        if (currentFragment == myResultFragment) {
            switchInputFragment();
        } else if (currentFragment == myInputFragment){
            // Back is refused with a toast while the countdown runs, so a calibration cannot be
            // left in progress by leaving the screen.
            if (myInputFragment.isCounting()) {
                Toast.makeText(this, getString(R.string.calib_block), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * The same instance is registered and unregistered by InputFragment through getMyReceiver; on
     * a result it switches screens and then passes the intent's extras to the result screen.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switchResultFragment();
                myResultFragment.refreshUI(intent);
            }
        }
    }
}
