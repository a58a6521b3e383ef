package com.htc.wavevr.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.settings.ImeManager;

@RunWith(RobolectricTestRunner.class)
public class IMEChangeActivityTest {
    @Test
    public void listsImesWithCurrentCheckedAndApplySwitches() {
        RadioGroup group = open();
        assertEquals(2, group.getChildCount());
        assertEquals("com.example.vr.ime.KeyboardService", checked(group));

        ((RadioButton) group.getChildAt(1)).performClick();
        ((Activity) group.getContext()).findViewById(R.id.ime_apply_btn).performClick();

        assertEquals("com.example.vr.voice.VoiceInputService", checked(open()));
    }

    @Test
    public void withoutImeManagerNothingIsListed() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(ImeManager.COMPONENT);
        RadioGroup group = open();
        assertEquals(0, group.getChildCount());
    }

    private static RadioGroup open() {
        Activity activity = Robolectric.setupActivity(IMEChangeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.ime_group);
    }

    private static String checked(RadioGroup group) {
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }
}
