/*
 * Records calls to VRPlatformInterface instead of handling them. Each lifecycle, view or setting
 * call is wrapped in a lambda and appended to a list. execute later runs that list, in arrival
 * order, against a real platform and then empties it. Methods that record must run on the main
 * looper. Methods that must answer at once, such as key, touch, screenshot and screen-record
 * calls, are not recorded and return fixed values. stopScreenRecord and setFadeOutEnable do
 * nothing.
 */
package com.htc.vr.sdk

import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceView
import android.view.View

// Queues calls made on the main thread and replays them on a platform later
internal class DeferredVRPlatform : VRPlatformInterface {

    /**
     * Each entry holds the arguments as they were passed; for example, onWindowFocusChanged(true)
     * replays with hasFocus true.
     */
    private val mCommands: MutableList<(VRPlatformInterface) -> Unit> = mutableListOf()

    /**
     * Replays in recording order, so onCreate, onStart and onResume recorded in that order reach
     * the platform the same way. This method itself does no thread check.
     */
    fun execute(platform: VRPlatformInterface) {
        mCommands.forEach {
            it.invoke(platform)
        }
        // Clearing after replay stops a second execute from repeating the calls. If a command
        // throws, this line is not reached and the whole list stays.
        mCommands.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // check throws IllegalStateException off the main thread, so nothing is queued in that
        // case.
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onCreate(savedInstanceState) }
    }

    override fun onStart() {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onStart() }
    }

    override fun onResume() {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onResume() }
    }

    override fun onPause() {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onPause() }
    }

    override fun onStop() {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onStop() }
    }

    override fun onDestroy() {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onDestroy() }
    }

    override fun onOverlayDestroy() {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onOverlayDestroy() }
    }

    override fun onLowMemory() {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onLowMemory() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onWindowFocusChanged(hasFocus) }
    }

    /**
     * False reports the event as not consumed, and the event is not kept for replay.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun setPresentView(view: View?) {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.setPresentView(view) }
    }

    override fun closeVrActivity() {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.closeVrActivity() }
    }

    override fun onVrEnvironmentVerifyCompleted(hasExternalDisplay: Boolean) {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onVrEnvironmentVerifyCompleted(hasExternalDisplay) }
    }

    override fun setUsingRenderBaseActivity(usingRenderBaseActivity: Boolean) {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.setUsingRenderBaseActivity(usingRenderBaseActivity) }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    override fun registerMirrorScreenSettingCallback(callback: VRMiracastConnector.Callback?) {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.registerMirrorScreenSettingCallback(callback) }
    }

    override fun setCustomContextSurfaceType(customContextSurfaceType: Int) {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.setCustomContextSurfaceType(customContextSurfaceType) }
    }

    override fun hookUnitySurface(unityPlayer: SurfaceView?) {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.hookUnitySurface(unityPlayer) }
    }

    /**
     * False reports that no screenshot was taken.
     */
    override fun takeScreenshot(type: Int): Boolean {
        return false
    }

    /**
     * -1 is returned as the recording index, and nothing is queued.
     */
    override fun startScreenRecord(surface: Surface, type: Int): Int {
        return -1
    }

    override fun stopScreenRecord(index: Int) {
    }

    override fun onConfigChanged(data: Bundle) {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onConfigChanged(data) }
    }

    override fun setFadeOutEnable(index: Int) {
    }

    override fun onPostPause() {
        check(Looper.myLooper() == Looper.getMainLooper())
        mCommands.add { it.onPostPause() }
    }

}
