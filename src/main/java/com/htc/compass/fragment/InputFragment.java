/*
 * Runs one calibration attempt. The button toggles between startCountdown and stopCountdown.
 * startCountdown starts a 60-second CountdownTimer, registers the activity's shared receiver for
 * the controller and HMD result actions, and broadcasts the start action for the selected type.
 * stopCountdown hides the timer, unregisters the receiver and, for the HMD type, broadcasts a
 * cancel. The activity hands in the timeout listener before the view exists, so the listener is
 * kept in a field and attached once the timer is found. Lifecycle callbacks act on the timer only
 * after a countdown has been started, which mCounterEnabled records.
 */
package com.htc.compass.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.compass.MainActivity;
import com.htc.compass.R;
import com.htc.compass.widget.CountdownTimer;

public class InputFragment extends Fragment {

    public static final String START_CTRL_CALIB_ACTION = "com.htc.calibration.ecompass.startservice";
    public static final String CTRL_RECV_ACTION = "com.htc.vr.bledevice.BleDeviceService.action.calibration_res";
    public static final String START_HMD_CALIB_ACTION = "com.htc.vr.hmd.calibration.ecompass.test.start";
    public static final String HMD_RECV_ACTION = "com.htc.vr.hmd.calibration.ecompass.test.result";
    public static final String CANCEL_HMD_CALIB_ACTION = "com.htc.vr.hmd.calibration.ecompass.test.cancel";
    private static String TAG = "InputFragment";
    protected static final int SEC_OF_DEFAULT_TIMEOUT = 60;
    protected static final int MS_OF_SECOND = 1000;
    private CountdownTimer mCountdownTimer = null;
    private BroadcastReceiver mReceiver = null;
    private Button mMyButton = null;
    private TextView mTextView = null;
    /**
     * Set true by the first countdown start and not cleared by stopCountdown, so later lifecycle
     * calls still pause, resume, stop or release the timer after a stop.
     */
    boolean mCounterEnabled = false;
    private CountdownTimer.OnCountDownListener mOnCountDownListener = null;
    private View mLayout = null;

    public static InputFragment newInstance() {
        return new InputFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_input, container, false);
        mCountdownTimer = mLayout.findViewById(R.id.counter);
        mMyButton = mLayout.findViewById(R.id.my_btn);
        mTextView = mLayout.findViewById(R.id.txt_counter);
        // The prefix and suffix wrap the remaining seconds the timer writes into mTextView.
        mCountdownTimer.setTextView(mTextView, "Timeout: ", " sec");
        mMyButton.setTag(false); // tag tells whether the countdown is running
        mMyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.my_btn) {
                    // Unboxes the Boolean tag, which startCountdown sets true and stopCountdown
                    // sets false, so one button both starts and cancels a run.
                    boolean flag = (boolean)view.getTag();
                    if (flag) {
                        stopCountdown();
                    } else {
                        startCountdown();
                    }
                }
            }
        });
        ImageView hintFig = mLayout.findViewById(R.id.imageView);
        // A missing or unknown type matches neither branch and leaves the layout's default image.
        if (MainActivity.ctrl_ecompass.equals(MainActivity.CalibrationType())){
            hintFig.setImageResource(R.drawable.calibration_ctrl);
        } else if(MainActivity.hmd_ecompass.equals(MainActivity.CalibrationType())) {
            hintFig.setImageResource(R.drawable.calibration_hmd);
        }
        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setOnCountdownListener may have run before onCreateView while the timer was still null,
        // so the stored listener is attached here.
        if (mOnCountDownListener != mCountdownTimer.getOnCountDownListener()) {
            mCountdownTimer.setOnCountDownListener(mOnCountDownListener);
        }
        // Only a fragment that has already started a countdown restarts it here; a new instance
        // waits for the button.
        if (mCounterEnabled) {
            mCountdownTimer.start();
        }
    }

    public void stopCountdown() {
        mCountdownTimer.setVisibility(View.INVISIBLE);
        // The timer is stopped only if a countdown was ever enabled; the view and button are reset
        // either way.
        if(mCounterEnabled)  mCountdownTimer.stop();
        mMyButton.setText(R.string.str_start);
        mMyButton.setTag(false);
        // The null check and reset keep a second stop, or onDestroyView after a stop, from
        // unregistering again, which Android rejects with IllegalArgumentException.
        if(mReceiver != null){
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // Only the HMD type gets a cancel broadcast; stopping a controller calibration sends
        // nothing.
        if (MainActivity.hmd_ecompass.equals(MainActivity.CalibrationType())){
            Log.d(TAG, "cancel hmd calibration");
            Intent intent = new Intent();
            intent.setAction(InputFragment.CANCEL_HMD_CALIB_ACTION);
            getActivity().sendBroadcast(intent);
        }

    }

    public void startCountdown() {
        mMyButton.setText(R.string.str_stop);
        mMyButton.setTag(true);
        // 60 × 1000 = 60000 ms, shown on screen.
        startCountdown(SEC_OF_DEFAULT_TIMEOUT * MS_OF_SECOND, true);
        // register the receiver for both result actions
        IntentFilter filter = new IntentFilter();
        filter.addAction(CTRL_RECV_ACTION);
        filter.addAction(HMD_RECV_ACTION);
        // Results go to the activity's receiver so MainActivity can switch screens; the reference
        // is kept so stopCountdown and onDestroyView can unregister it.
        mReceiver = ((MainActivity) getActivity()).getMyReceiver();
        getActivity().registerReceiver(mReceiver, filter);
        // send the intent to start the calibration
        Intent intent = new Intent();
        if (MainActivity.ctrl_ecompass.equals(MainActivity.CalibrationType())){
            intent.setAction(InputFragment.START_CTRL_CALIB_ACTION);
        } else if (MainActivity.hmd_ecompass.equals(MainActivity.CalibrationType())){
            intent.setAction(InputFragment.START_HMD_CALIB_ACTION);
        } else {
            // For a missing or unknown type the broadcast is still sent, with this literal action.
            intent.setAction("nothing");
        }
        Log.d(TAG, "action to be sent " + intent.getAction());
        getActivity().sendBroadcast(intent);
    }

    private void startCountdown (int milliseconds, boolean visible) {
        // A negative duration returns without changing the timer, leaving the button state already
        // set by the caller.
        if (milliseconds < 0) return;

        boolean isStart = mCountdownTimer.isStarting();
        // A running timer is stopped first so the new timeout applies to a fresh start.
        if(isStart) {
            mCountdownTimer.stop();
        }
        mCountdownTimer.setTimeOut(milliseconds);
        if (visible) {
            mCountdownTimer.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the layout space, unlike the INVISIBLE used by stopCountdown.
            mCountdownTimer.setVisibility(View.GONE);
        }
        mCounterEnabled = true;
        // Pausable so that onPause and onHiddenChanged can hold the countdown while the screen is
        // not shown.
        mCountdownTimer.setPausable(true);
        mCountdownTimer.start();
    }

    public void setOnCountdownListener(CountdownTimer.OnCountDownListener l) {
        mOnCountDownListener = l;
        // Before onCreateView the timer is null; the listener is then only stored, and
        // onActivityCreated attaches it.
        if (mCountdownTimer != null) {
            mCountdownTimer.setOnCountDownListener(l);
        }
    }

    @Override
    public void onResume() {
        if (mCounterEnabled) {
            mCountdownTimer.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mCounterEnabled) {
            mCountdownTimer.pause();
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mCounterEnabled) {
            if (hidden) {
                mCountdownTimer.pause();
            } else {
                mCountdownTimer.resume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After a stop here the timer only continues if a later resume or start restarts it;
        // onResume only calls resume.
        if (mCounterEnabled) {
            mCountdownTimer.stop();
        }
    }

    @Override
    public void onDestroyView() {
        if (mCounterEnabled) {
            // Release is skipped when no countdown ever ran.
            mCountdownTimer.release();
        }
        // Unregisters here too, because the screen can be replaced by a result or a timeout while
        // a run is still registered.
        if(mReceiver != null){
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroyView();
    }

    public void setCountdownPausable(boolean pausable) {
        if (mCountdownTimer != null) {
            mCountdownTimer.setPausable(pausable);
        }
    }

    protected CountdownTimer getCountdownTimer() {
        return mCountdownTimer;
    }

    /**
     * Reads the timer's own running state, not the button tag or mCounterEnabled; MainActivity
     * uses it to block the back key.
     */
    public boolean isCounting() {
        return mCountdownTimer.isStarting();
    }

}
