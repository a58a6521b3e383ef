/*
 * Routes the three volume keys to the music stream, broadcasts the resulting music volume at a
 * throttled rate, and mutes the alarm stream between onResume and onPause. The hosting activity
 * forwards its lifecycle calls and key events; onCreate has to come first because it fetches the
 * AudioManager the other methods use. Each handled key press raises a counter capped at three, and
 * a Runnable on mHandler drains it one step per 200 ms, sending one broadcast per step.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

public class VRAudioManager {

    private Context mContext;
    // The key flag to enable key event correct behavior.
    public static final int FLAG_FROM_KEY = 0x1000;
    private AudioManager mAudioManager;
    /**
     * Saved in onResume and restored in onPause; stays 0 if onPause comes without an earlier
     * onResume.
     */
    private int mAlarmVolume;

    private String TAG = "VRAudioManager";

    /**
     * Pending volume broadcasts, kept between 0 and 3 by modifyingEventCount.
     */
    private int volumeEventCount = 0;

    /**
     * True while the runnable keeps rescheduling itself, so a key press does not start a second
     * chain.
     */
    private boolean isVolumeNotifyRunning = false;

    /**
     * Bound to the looper of the thread that constructs this object; the runnable runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * A run with pending events takes one, broadcasts the current volume and reposts itself in 200
     * ms; a run finding none ends the chain. Five quick presses after the first run leave the
     * count at 3, giving three broadcasts 200 ms apart and then one run that stops.
     */
    private Runnable mVolumeChangeRunnable = new Runnable(){
        public void run() {
            if( volumeEventCount <= 0 ) {
                isVolumeNotifyRunning = false;
                Log.d(TAG,"Stop VolumeChanger.");
            } else{
                isVolumeNotifyRunning = true;
                // The flag becomes true only when a run starts, so two presses before the first
                // run can post it twice; removing queued copies keeps a single chain.
                mHandler.removeCallbacks(mVolumeChangeRunnable);
                modifyingEventCount(false);
                notifyVolumeChange();
                Log.d(TAG,"Handle Volume Event. ");
                mHandler.postDelayed(mVolumeChangeRunnable, 200);

            }
        }
    };

    public VRAudioManager(Context context){
        mContext = context;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Setup default audio stream
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        ((Activity)mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onStart() {


    }
    public void onResume() {
        Log.d(TAG, "onResume");
        // Mute the android alarm in VR environment
        mAlarmVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);


    }

    public void onPause() {
        Log.d(TAG, "onPause");
            // Recover the android alarm to original
            mAudioManager.setStreamVolume(
                    AudioManager.STREAM_ALARM, mAlarmVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

    }

    public void onStop() {

    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");

    }

    /**
     * Returns true only for volume up, down and mute; any other key changes nothing and posts
     * nothing.
     */
    public boolean interceptVolumeKeyevent(int keyCode, KeyEvent event) {

        int direction = 0;
        int flags = FLAG_FROM_KEY;
        boolean volDownTriggered =false;
        boolean volUpTriggered= false;
        boolean volMuteTriggered = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.d(TAG,"Consume Key : volume-up");
                direction = 1;
                mAudioManager.adjustStreamVolume(
                     AudioManager.STREAM_MUSIC, direction, flags);
                volUpTriggered = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.d(TAG,"Consume Key : volume-down");
                direction = -1;
                mAudioManager.adjustStreamVolume(
                     AudioManager.STREAM_MUSIC, direction, flags);
                volDownTriggered = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_MUTE:
                Log.d(TAG,"Consume Key : mute");
                direction = AudioManager.ADJUST_TOGGLE_MUTE;
                mAudioManager.adjustStreamVolume(
                     AudioManager.STREAM_MUSIC, direction, flags);
                volMuteTriggered = true;
                break;
        }

        if (direction != 0) {

            modifyingEventCount(true);

            if(!isVolumeNotifyRunning){
                Log.d(TAG,"interceptVolumeKeyevent: start VolumeChanger");
                mHandler.post(mVolumeChangeRunnable);
            }

        }

        return (volDownTriggered || volUpTriggered || volMuteTriggered);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {

        Log.d(TAG, "dispatchKeyEvent");

        int keyCode = event.getKeyCode();
        int action = event.getAction();
        boolean isHandled = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;

        // Only key-down adjusts, so one press changes the volume once. Both the down and the up
        // event of the three volume keys are reported as handled; other keys are not.
        if (action == KeyEvent.ACTION_DOWN) {
            interceptVolumeKeyevent(keyCode, event);
        }
        return isHandled;
    }

    private void notifyVolumeChange()
    {
        int volumeV = getCurrentVolume();

        Log.d(TAG,"notifyVolumeChange : "+volumeV);

        Intent i = new Intent();

        i.setAction("com.htc.vr.core.server.notification.service.receiver");
        i.putExtra("volume_type",AudioManager.STREAM_MUSIC);

        i.putExtra("volume_value",volumeV);

        mContext.sendBroadcast(i);
    }

    private int getCurrentVolume(){

        int currentMusicVolume = 0;

        currentMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "CurrentMusicVolume: "+ currentMusicVolume);

        return currentMusicVolume;
    }

    /**
     * Synchronized because key handling and the runnable both change the counter. Increments stop
     * at 3 and decrements at 0, so presses beyond three pending broadcasts add none.
     */
    synchronized private void modifyingEventCount(boolean isModify){
        if (isModify && volumeEventCount < 3)
        {
            volumeEventCount += 1;
        }
        else if (!isModify && volumeEventCount > 0)
        {
            volumeEventCount -= 1;
        }
        Log.d(TAG,"modifyingEventCount:  VolumeEventCount = "+volumeEventCount);
    }
}
