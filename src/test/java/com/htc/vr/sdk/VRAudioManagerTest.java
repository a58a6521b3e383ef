/*
 * Checks VRAudioManager's volume handling both through the system AudioManager and through the
 * broadcasts that VRActivity sends to the VR server. volumesSentToServer rescans every broadcast
 * the application has sent, keeps those with SERVER_ACTION, checks that each names the music
 * stream and returns their volume values in send order. Because it rescans from the start, each
 * call returns the full list so far.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Volume keys in a VR activity, and the alarm muted while it is in front. */
@RunWith(RobolectricTestRunner.class)
public class VRAudioManagerTest {
    /**
     * Action of the server broadcasts, matched exactly against each intent's action.
     */
    private static final String SERVER_ACTION = "com.htc.vr.core.server.notification.service.receiver";

    private static List<Integer> volumesSentToServer() {
        List<Integer> volumes = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SERVER_ACTION.equals(intent.getAction())) {
                // A default of -1 makes a broadcast that lacks volume_type fail this check instead
                // of passing silently.
                assertEquals(AudioManager.STREAM_MUSIC, intent.getIntExtra("volume_type", -1));
                volumes.add(intent.getIntExtra("volume_value", -1));
            }
        }
        return volumes;
    }

    @Test
    public void volumeKeysSetMusicAndTellTheServerAlarmMutedWhileResumed() {
        // The display's vsync ticks with the test clock, so the 200 ms steps are exact
        ShadowChoreographer.setPaused(true);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Alarm 5 and music 4 are known starting values: the alarm must drop to 0 while resumed
        // and return to 5 after pause, and four presses take music from 4 to 8.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        VRActivity activity = controller.get();
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        // The alarm is already muted by the resume inside setup(), before any key is pressed.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Four presses: the volume follows each, the server hears at most three, 200 ms apart
        for (int i = 0; i < 4; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        }
        // 4 + 4 = 8 right after the presses: the stream volume changes at once, while the server
        // reports are delayed.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 17 ms is past the first 16 ms frame, which is enough for the first report only.
        VRActivityTest.idleFor(17);
        assertEquals(1, volumesSentToServer().size());
        VRActivityTest.idleFor(1000);
        // Every report carries 8 because each sends the volume current when it goes out, and all
        // four presses had applied by the first one.
        assertEquals(List.of(8, 8, 8), volumesSentToServer());

        // A single down event lowers the volume to 7; the earlier reports are long past, so one
        // more report goes out.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        VRActivityTest.idleFor(1000);
        assertEquals(List.of(8, 8, 8, 7), volumesSentToServer());

        controller.pause();
        // Pausing restores the alarm volume saved before the mute.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        controller.stop().destroy();
    }

    @Test
    public void onlyVolumeKeysAreReportedHandled() {
        // A plain Activity tests VRAudioManager on its own, without VRActivity's key dispatch.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        VRAudioManager audioManager = new VRAudioManager(activity);
        // onCreate runs first, as the activity's own onCreate would call it; null is the absent
        // saved state.
        audioManager.onCreate(null);
        // Back is left to the activity's own key handling
        assertFalse(audioManager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(audioManager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // Volume keys are reported handled on both down and up, unlike Back.
        assertTrue(audioManager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(audioManager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }
}
