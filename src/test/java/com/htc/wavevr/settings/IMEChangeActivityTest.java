/*
 * Tests IMEChangeActivity, which lists the input methods reported by the ImeManager service as
 * radio buttons in ime_group and switches to the chosen one on apply. Each opening goes through
 * open, which sets up a fresh activity and idles the main looper so the binding and list filling
 * finish. The manager helper binds the same service to add input methods later, checking that an
 * open screen rebuilds its list on each report and a destroyed one does not.
 */
package com.htc.wavevr.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.htc.vr.ime.manager.IMEServiceItem;

import stubs.settings.ImeManager;

@RunWith(RobolectricTestRunner.class)
public class IMEChangeActivityTest {
    @Test
    public void listsImesWithCurrentCheckedAndApplySwitches() {
        RadioGroup group = open();
        assertEquals(2, group.getChildCount());
        // Each button shows the input method's service class name, and the current one starts
        // checked.
        assertEquals("com.example.vr.ime.KeyboardService", checked(group));

        ((RadioButton) group.getChildAt(1)).performClick();
        ((Activity) group.getContext()).findViewById(R.id.ime_apply_btn).performClick();

        // A newly opened screen shows the second input method as current, so apply switched it and
        // not just the radio selection.
        assertEquals("com.example.vr.voice.VoiceInputService", checked(open()));
    }

    @Test
    public void withoutImeManagerNothingIsListed() {
        // Removing the ImeManager service from the package manager leaves nothing to bind, and the
        // group must show no rows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(ImeManager.COMPONENT);
        RadioGroup group = open();
        assertEquals(0, group.getChildCount());
    }

    @Test
    public void closedScreenIsNotRebuiltWhenTheManagerReportsAnImeLater() {
        ActivityController<IMEChangeActivity> controller = Robolectric.buildActivity(IMEChangeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup group = controller.get().findViewById(R.id.ime_group);
        ImeManager manager = manager();
        manager.addIme(new IMEServiceItem("com.example.vr.hand", "com.example.vr.hand.HandwritingService"));
        shadowOf(Looper.getMainLooper()).idle();
        // The two listed input methods plus the added one: the open screen rebuilt its list from
        // the manager's report.
        assertEquals(3, group.getChildCount());

        controller.pause().stop().destroy();
        manager.addIme(new IMEServiceItem("com.example.vr.pinyin", "com.example.vr.pinyin.PinyinService"));
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, the fourth input method must not reach the old group, which keeps its
        // three rows.
        assertEquals(3, group.getChildCount());
    }

    private static ImeManager manager() {
        final ImeManager[] manager = new ImeManager[1];
        RuntimeEnvironment.getApplication().bindService(new Intent(ImeManager.ACTION).setComponent(ImeManager.COMPONENT),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        // The binder is cast straight to ImeManager, so calls on it reach the
                        // service object directly without a proxy.
                        manager[0] = (ImeManager) binder;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return manager[0];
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
