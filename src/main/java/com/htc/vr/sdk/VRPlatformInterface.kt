/*
 * Declares the calls a VR activity forwards to the device's VR platform. These cover the Android
 * lifecycle steps plus onPostPause and onOverlayDestroy, window focus and low memory, and key and
 * touch dispatch that return Boolean as the Android methods of the same names do. The rest are
 * setup, screenshot and screen-record hooks. Every member is abstract, so an implementation must
 * supply each call.
 */
package com.htc.vr.sdk

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceView
import android.view.View

/**
 * The calls VR passes on to the VR platform of the device.
 */
interface VRPlatformInterface {
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun onOverlayDestroy()
    fun onLowMemory()
    fun onWindowFocusChanged(hasFocus: Boolean)
    fun dispatchKeyEvent(event: KeyEvent?): Boolean
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
    fun setPresentView(view: View?)
    fun closeVrActivity()
    fun onVrEnvironmentVerifyCompleted(hasExternalDisplay: Boolean)
    fun setUsingRenderBaseActivity(usingRenderBaseActivity: Boolean)
    fun dispatchTouchEvent(event: MotionEvent?): Boolean
    fun registerMirrorScreenSettingCallback(callback: VRMiracastConnector.Callback?)
    fun setCustomContextSurfaceType(customContextSurfaceType: Int)
    fun hookUnitySurface(unityPlayer: SurfaceView?)
    fun takeScreenshot(type: Int): Boolean
    // Returns the index of the display that records into surface, or -1
    fun startScreenRecord(surface: Surface, type: Int): Int
    fun stopScreenRecord(index: Int)
    fun onConfigChanged(data: Bundle)
    fun setFadeOutEnable(index: Int)
    fun onPostPause()
}
