/*
 * Connects the host's per-activity callbacks to the SDK's VR object. Lifecycle, configuration,
 * focus, memory, key and touch calls go to the VR method of the same name. The input handlers hand
 * VR's Boolean back to the host unchanged. Each delegate makes one VR object from the host
 * activity when it is constructed, and every forwarded call goes to that object. No callback adds
 * work of its own apart from the creation log.
 */
package com.htc.vr.client

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import com.htc.vr.sdk.VR

/**
 * Drives the SDK for one host activity: the callbacks VR has are forwarded to it, the rest keep
 * the no-op defaults.
 */
internal class MainActivityDelegate(
    private val mModule: MainClientModule,
    private val mActivity: Activity
) : DefaultActivityDelegate() {

    /**
     * Created at construction, before any callback can arrive, so onCreate already finds it bound
     * to mActivity.
     */
    private val mVR = VR(mActivity)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Logs the activity and the creating module's version name before VR sees onCreate.
        Logger.d("MainActivityDelegate.onCreate: activity=$mActivity, module=${mModule.getVersionName()}")
        mVR.onCreate(savedInstanceState)
    }

    override fun onStart() {
        mVR.onStart()
    }

    override fun onResume() {
        mVR.onResume()
    }

    override fun onPause() {
        mVR.onPause()
    }

    override fun onStop() {
        mVR.onStop()
    }

    override fun onDestroy() {
        mVR.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        mVR.onConfigurationChanged(newConfig)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        mVR.onWindowFocusChanged(hasFocus)
    }

    override fun onLowMemory() {
        mVR.onLowMemory()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return mVR.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return mVR.onKeyUp(keyCode, event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return mVR.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return mVR.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mVR.onTouchEvent(event)
    }
}
