/*
 * A horizontal LinearLayout that counts down in a caller-supplied TextView and notifies a listener
 * when the count runs out. start computes the count and posts START_UI_REFRESH to a UiHandler.
 * Each refresh shows the current number and reposts itself after mCountDuration. After the number
 * 0 has been shown, it posts ACTION_TIMEOUT, which calls the listener and clears mIsStart. pause,
 * stop and release cancel the pending messages. setTextView must be called before start, because
 * every tick writes to mTextView.
 */
package com.htc.compass.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CountdownTimer extends LinearLayout {
    public interface OnCountDownListener {
        void onTimeout();
    }

    /**
     * Runs on the Looper of the thread that first calls start, so every tick and the timeout
     * callback run on that thread.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case START_UI_REFRESH:
                onStart();
                break;

            case ACTION_TIMEOUT:
                onTimeout();
                break;
            }

            return;
        }
    }

    private static final int START_UI_REFRESH = 1;
    private static final int ACTION_TIMEOUT = 2;
    /**
     * Tick length in milliseconds, also used when a non-positive duration is given.
     */
    private static final int DEFAULT_DURATION = 1000;
    private int mAnimationDuration = 300;
    private int mCountDuration = DEFAULT_DURATION;
    private boolean mIsStart = false;
    private boolean mIsPausable = true;
    private int mCountNum = 9;
    private UiHandler mUiHandler = null;
    private OnCountDownListener mOnCountDownListener = null;
    private String mPrefixWord = "";
    private String mSuffixesWord = "";
    private TextView mTextView = null;

    public CountdownTimer(Context context) {
        super(context);
        initViews();
    }

    public CountdownTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CountdownTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public CountdownTimer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setTextView(TextView textView, String prefix, String suffixes) {
        if (textView == null) {
            throw new IllegalStateException("Param TextView is null.");
        }

        mTextView = textView;
        setPrefixWord(prefix);
        setSuffixesWord(suffixes);
    }

    public void setPrefixWord(String prefix) {
        mPrefixWord = prefix;
    }

    public void setSuffixesWord(String suffixes) {
        mSuffixesWord = suffixes;
    }

    public OnCountDownListener getOnCountDownListener() {
        return mOnCountDownListener;
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        mOnCountDownListener = listener;
    }

    public void setTimeOut(int msTimeOut) {
        // Integer division drops any remainder: 5500 ms with 1000 ms ticks gives a count of 5.
        mCountNum = msTimeOut / mCountDuration;
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setCountNum(int num) {
        if (mIsStart) {
            throw new IllegalStateException("The UI has been started.");
        }

        if (num <= 0) {
            throw new IllegalStateException("CountNum is a negtive value or zero");
        }

        mCountNum = num;
    }

    public void setCountDuration(int duration) {
        if (mIsStart) {
            throw new IllegalStateException("The UI has been started.");
        }

        mCountDuration = (duration <= 0) ? DEFAULT_DURATION : duration;
    }

    public void start() {
        // Turns the stored count back into milliseconds: the default 9 ticks of 1000 ms gives
        // start(9000).
        if (mCountNum >= 0) {
            start(mCountNum * mCountDuration);
        }
    }

    public void start(int msTimeout) {
        if (mIsStart) {
            throw new IllegalStateException("The UI has been started.");
        }

        removeAllMessages(mUiHandler);
        // Uses the timeout only when it yields more than one tick. For example, 9000/1000 = 9
        // becomes the count, while 1500/1000 = 1 keeps the old mCountNum. setCountNum still
        // rejects a count of zero or less.
        setCountNum(msTimeout / mCountDuration > 1 ? msTimeout / mCountDuration : mCountNum);

        if (mUiHandler == null) {
            mUiHandler = new UiHandler();
        }

        if (mUiHandler != null) {
            mUiHandler.sendEmptyMessage(START_UI_REFRESH);
        }
    }

    public void resume() {
        if (!mIsStart) {
            // Fires only when mIsStart is false, as after stop, and continues from the remaining
            // mCountNum. mUiHandler must still exist, so start must have run and release must not
            // have been called.
            mUiHandler.sendEmptyMessageDelayed(START_UI_REFRESH, mCountDuration);
        }
    }

    public void pause() {
        // Leaves mIsStart true, so the timer still reports that it is running while paused.
        if (mIsPausable) {
            removeAllMessages(mUiHandler);
        }
    }

    public void stop() {
        if (mIsPausable) {
            removeAllMessages(mUiHandler);
            mIsStart = false;
        }

    }

    public void release() {
        removeAllMessages(mUiHandler);
        mIsStart = false;
        // Dropping the handler makes the next start create a fresh one.
        mUiHandler = null;
    }

    private void removeAllMessages(UiHandler handler) {
        if (handler != null) {
            handler.removeMessages(START_UI_REFRESH);
            handler.removeMessages(ACTION_TIMEOUT);
        }
    }

    public boolean isStarting() {
        return mIsStart;
    }

    public void setAnimationDuration(int duration) {
        if (mIsStart) {
            throw new IllegalStateException("The UI has been started.");
        }

        // The same fallback as the tick length applies when the value is zero or negative.
        mAnimationDuration = (duration <= 0) ? DEFAULT_DURATION : duration;
    }

    private void countDown() {
        // The count is shown down to 0 and only the next tick times out: a count of 9 shows 9 to 0
        // over ten ticks, then fires ACTION_TIMEOUT.
        if (mCountNum < 0) {
            mUiHandler.sendEmptyMessage(ACTION_TIMEOUT);
        } else {
            // The post-decrement shows the current value before lowering it for the next tick.
            mTextView.setText(mPrefixWord + String.valueOf(mCountNum--) + mSuffixesWord);
            if (mUiHandler != null) {
                mUiHandler.sendEmptyMessageDelayed(START_UI_REFRESH, mCountDuration);
            }
        }
    }

    private void onStart() {
        // Clears any queued tick first, so a repeated START_UI_REFRESH cannot leave two countdowns
        // running.
        removeAllMessages(mUiHandler);
        mIsStart = true;
        countDown();
    }

    private void onTimeout() {
        removeAllMessages(mUiHandler);
        if (mOnCountDownListener != null) {
            mOnCountDownListener.onTimeout();
        }
        mIsStart = false;
    }

    public void setPausable(boolean pausable) {
        mIsPausable = pausable;
    }
}
