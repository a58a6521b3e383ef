/*
 * Shows the outcome of a calibration run from broadcast extras. refreshUI copies the device index,
 * success flag and level into fields, then refreshLayout writes them into the views. MainActivity
 * may call refreshUI before this fragment's view exists, so refreshLayout does nothing until
 * mLayout is set, and onCreateView runs it again so the stored values still appear. The button
 * uses the activity's back handling, which returns to a new input screen.
 */
package com.htc.compass.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.compass.MainActivity;
import com.htc.compass.R;

public class ResultFragment extends Fragment {
    public final static String KEY_DEVICE_IDX = "DEVICE_IDX";
    public final static String KEY_CAL_RES = "CAL_RES";
    public final static String KEY_CAL_LEVEL = "CAL_LEVEL";
    private final String TAG = "ResultFragment";

    /**
     * These defaults mean a result that was never delivered reads as a failure with level 0 and
     * index 0.
     */
    private boolean mResultIsSuccess = false;
    private int mDEVICE_IDX = 0;
    private int mCAL_LEVEL = 0;

    private View mLayout = null;
    private TextView mMyTitle = null;
    private TextView mMyMsgText = null;
    private ImageView mMyImage = null;
    private Button mMyButton = null;

    public static ResultFragment newInstance() {
        return new ResultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void processIntent(Intent i) {
        // A null intent leaves the previous run's values in place, so the screen would show them
        // again.
        if (i==null){
            Log.e(TAG, "Intent is null.");
        } else {
            // Each absent extra falls back to 0 or false, so an intent with no extras, as sent on
            // timeout, shows a failure at level 0.
            mDEVICE_IDX = i.getIntExtra(KEY_DEVICE_IDX, 0);
            mResultIsSuccess = i.getBooleanExtra(KEY_CAL_RES, false);
            mCAL_LEVEL = i.getIntExtra(KEY_CAL_LEVEL, 0);
        }
    }

    public void refreshUI(Intent i) {
        processIntent(i);
        refreshLayout();
    }

    private void refreshLayout() {
        // Null until onCreateView, so values stored early are only shown once the view is built.
        if ( mLayout!= null ){
            if( mResultIsSuccess ){
                mMyTitle.setText(R.string.str_result_success);
                mMyTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorTextSuccess));
                // The device index appears only on success; for example level 3 and index 1
                // display "level: 3" and "device index: 1" on two lines.
                mMyMsgText.setText("level: "+ mCAL_LEVEL +"\ndevice index: "+ mDEVICE_IDX);
                mMyImage.setImageResource(R.drawable.pass);
                mMyButton.setText(R.string.str_done);
            } else {
                mMyTitle.setText(R.string.str_result_fail);
                mMyTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorTextFail));
                mMyMsgText.setText("level: "+ mCAL_LEVEL);
                mMyImage.setImageResource(R.drawable.fail);
                // Both labels lead to the same action: the button always goes back to a new input
                // screen.
                mMyButton.setText(R.string.str_retry);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_result, container, false);
        mMyTitle = mLayout.findViewById(R.id.result_title);
        mMyMsgText = mLayout.findViewById(R.id.result_msg);
        mMyImage = mLayout.findViewById(R.id.imageView);
        mMyButton = mLayout.findViewById(R.id.my_btn);
        mMyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)ResultFragment.this.getActivity()).onBackPressed();
            }
        });

        // Applies any values refreshUI stored before the view existed.
        refreshLayout();
        return mLayout;
    }
}
