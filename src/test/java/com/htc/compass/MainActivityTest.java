/*
 * Drives the compass calibration activity under Robolectric. Each test starts it with a
 * calibration type extra, clicks its single button, and advances the main looper's fake clock so
 * the countdown, the broadcast answers and the result screen appear. The answers come from
 * CalibrationPeers receivers registered in the application. The system property stubs.calibration
 * makes those receivers report failure, and it is cleared after every test.
 */
package com.htc.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.htc.compass.fragment.InputFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // This runs even when a test fails, because system properties outlive a test and would
        // turn the next test's calibration into a failure.
        System.clearProperty("stubs.calibration");
    }

    /**
     * A null type leaves the extra out, so the activity falls back to its default, which in this
     * suite broadcasts the action "nothing".
     */
    private void start(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (type != null) {
            intent.putExtra(MainActivity.calib_type, type);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // setup() runs create through resume, and idling for zero time then runs any posted work
        // already due without moving the clock.
        idle(Duration.ZERO);
    }

    private void idle(Duration duration) {
        // The paused main looper runs tasks only when told to. idleFor moves the fake clock
        // forward and runs everything due up to then, so timed answers and countdown ticks fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private Button button() {
        return activity.findViewById(R.id.my_btn);
    }

    /**
     * Gathers the actions of every broadcast sent so far in the test; the tests only check
     * containment, so earlier broadcasts do not disturb them.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void hmdCalibrationShowsSuccessAndDoneReturnsToFreshInput() {
        start(MainActivity.hmd_ecompass);
        button().performClick();
        assertTrue(broadcasts().contains(InputFragment.START_HMD_CALIB_ACTION));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.counter).getVisibility());
        assertEquals(activity.getString(R.string.str_stop), button().getText().toString());

        idle(Duration.ofSeconds(3));
        TextView title = activity.findViewById(R.id.result_title);
        assertEquals(activity.getString(R.string.str_result_success), title.getText().toString());
        assertEquals("level: 3\ndevice index: 0",
                ((TextView) activity.findViewById(R.id.result_msg)).getText().toString());
        assertEquals(activity.getString(R.string.str_done), button().getText().toString());

        // Done goes back to a fresh start screen with the counter hidden instead of finishing the
        // activity.
        button().performClick();
        idle(Duration.ZERO);
        assertEquals(activity.getString(R.string.str_start), button().getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.counter).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backDuringCountdownIsRefusedAndStopCancelsHmd() {
        start(MainActivity.hmd_ecompass);
        button().performClick();
        idle(Duration.ZERO);
        // While the countdown runs, back is refused with a toast rather than closing the activity.
        activity.onBackPressed();
        idle(Duration.ZERO);
        assertEquals(activity.getString(R.string.calib_block), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // During the countdown the button reads Stop, and clicking it broadcasts the HMD cancel
        // action. Once the wait is over the screen is back at Start, so the later back press is
        // allowed to finish the activity.
        button().performClick();
        assertTrue(broadcasts().contains(InputFragment.CANCEL_HMD_CALIB_ACTION));
        idle(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.str_start), button().getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controllerCalibrationFailureShowsRetry() {
        // This is set before start so the peers answer this attempt with a failure, shown as level
        // 0 and a Retry button.
        System.setProperty("stubs.calibration", "fail");
        start(MainActivity.ctrl_ecompass);
        button().performClick();
        assertTrue(broadcasts().contains(InputFragment.START_CTRL_CALIB_ACTION));

        idle(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.str_result_fail),
                ((TextView) activity.findViewById(R.id.result_title)).getText().toString());
        assertEquals("level: 0", ((TextView) activity.findViewById(R.id.result_msg)).getText().toString());
        assertEquals(activity.getString(R.string.str_retry), button().getText().toString());
    }

    @Test
    public void countdownTimesOutToResultScreen() {
        start(null);
        button().performClick();
        // With no type the click still broadcasts, with the action "nothing", and no peer answers
        // it, so only the timeout can end the countdown.
        assertTrue(broadcasts().contains("nothing"));
        TextView counter = activity.findViewById(R.id.txt_counter);
        // After one second the counter text carries its "Timeout: " prefix, showing that the
        // countdown has begun.
        idle(Duration.ofSeconds(1));
        assertTrue(counter.getText().toString().startsWith("Timeout: "));

        // With the first second, this moves 63 seconds past the click, beyond the countdown's
        // limit, so the result screen with Retry is reached.
        idle(Duration.ofSeconds(62));
        assertTrue(activity.findViewById(R.id.result_title) != null);
        assertEquals(activity.getString(R.string.str_retry), button().getText().toString());
    }

    @Test
    public void timeoutAfterASuccessShowsFailureNotTheEarlierResult() {
        start(MainActivity.hmd_ecompass);
        button().performClick();
        idle(Duration.ofSeconds(3));
        // Done returns to Start, and the next click begins a second attempt.
        button().performClick();
        idle(Duration.ZERO);

        // the calibration peers are gone: the second attempt gets no answer
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof stubs.CalibrationPeers) {
                RuntimeEnvironment.getApplication().unregisterReceiver(w.broadcastReceiver);
            }
        }
        button().performClick();
        idle(Duration.ofSeconds(62));
        // A failed title with level 0 shows that the timeout builds its own result rather than
        // showing the first attempt's success.
        assertEquals(activity.getString(R.string.str_result_fail),
                ((TextView) activity.findViewById(R.id.result_title)).getText().toString());
        assertEquals("level: 0", ((TextView) activity.findViewById(R.id.result_msg)).getText().toString());
        assertEquals(activity.getString(R.string.str_retry), button().getText().toString());
    }

    @Test
    public void resultArrivingWhileInBackgroundIsShownOnReturn() {
        start(MainActivity.hmd_ecompass);
        button().performClick();
        // The activity is stopped with its state saved before the three seconds pass, so the
        // answer arrives while it is in the background.
        controller.pause().stop().saveInstanceState(new Bundle());
        idle(Duration.ofSeconds(3));

        // On return the stored result is shown instead of the countdown.
        controller.restart().resume();
        idle(Duration.ZERO);
        assertEquals(activity.getString(R.string.str_result_success),
                ((TextView) activity.findViewById(R.id.result_title)).getText().toString());
    }
}
