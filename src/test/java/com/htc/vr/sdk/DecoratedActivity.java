/*
 * Each lifecycle callback forwards to the decorator after the framework call, except onPause,
 * which calls the decorator before super. The listener is set before decorator.onCreate runs.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A VR client activity for the tests: it owns a VRActivityDecorator the way the settings app does
 * (extra "validate" turns user validation on) and records what reaches the decorator's listener,
 * with "!" appended when it arrived off the UI thread. A screenshot request is answered as VR does.
 */
public class DecoratedActivity extends Activity {
    /**
     * Read directly by tests in the same package, in arrival order.
     */
    final List<String> events = new ArrayList<>();
    VRActivityDecorator decorator;

    private void event(String name) {
        // Under Robolectric the UI thread runs the main looper, so a callback from any other
        // thread is logged with the marker, as in "finish!".
        events.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "" : "!"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is false when the extra is absent.
        decorator = new VRActivityDecorator(this, getIntent().getBooleanExtra("validate", false));
        decorator.setListener(new VRActivityDecorator.Listener() {
            @Override public void onFinishActivity() { event("finish"); }
            @Override public void onServerReady(boolean hasExternalDisplay) { event("serverReady " + hasExternalDisplay); }
            @Override public void onConnected() { event("connected"); }
            // A TreeSet sorts the keys so the logged text does not depend on Bundle order; an
            // empty bundle logs "config []".
            @Override public void onConfigChanged(Bundle data) { event("config " + new TreeSet<>(data.keySet())); }
            @Override public void onRequestScreenshot(int type) {
                event("screenshot " + type);
                // The reply goes back from inside the callback, as a 4x4 bitmap.
                decorator.sendScreenshot(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            }
            // Both record callbacks report success, so the OEM side sees true.
            @Override public boolean onStartScreenRecord(Surface surface, int type) { event("record " + type); return true; }
            @Override public boolean onStopScreenRecord() { event("stopRecord"); return true; }
        });
        decorator.onCreate(savedInstanceState);
    }

    @Override protected void onStart() { super.onStart(); decorator.onStart(); }
    @Override protected void onResume() { super.onResume(); decorator.onResume(); }
    @Override protected void onPause() { decorator.onPause(); super.onPause(); }
    @Override protected void onStop() { super.onStop(); decorator.onStop(); }
    @Override protected void onDestroy() { super.onDestroy(); decorator.onDestroy(); }
}
