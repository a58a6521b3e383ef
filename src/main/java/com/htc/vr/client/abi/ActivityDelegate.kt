/*
 * Mirrors the Activity callback set as one interface, so a host can route every callback of an
 * activity through a single object. onCreate, onPostCreate, onRestoreInstanceState and
 * onSaveInstanceState each come with and without a PersistableBundle. These are separate methods,
 * so an implementation must answer each form. Only the Bundle and PersistableBundle parameters are
 * nullable; intents, configurations, events and layout params are non-null Kotlin types.
 */
package com.htc.vr.client.abi

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

/**
 * The activity callbacks a host forwards to the client module for one activity. Boolean methods
 * return whether the event was consumed.
 */
interface ActivityDelegate {
    fun onPostResume()
    fun onBackPressed()
    fun onStart()
    fun onStop()
    fun onCreate(savedInstanceState: Bundle?)
    fun onDestroy()
    fun onNewIntent(intent: Intent)
    fun onPostCreate(savedInstanceState: Bundle?)
    fun onPause()
    fun onPostCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?)
    fun onRestart()
    fun onRestoreInstanceState(savedInstanceState: Bundle?)
    fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?)
    fun onResume()
    fun onSaveInstanceState(outState: Bundle?)
    fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?)
    fun onUserInteraction()
    fun onUserLeaveHint()
    fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?)
    fun onConfigurationChanged(newConfig: Configuration)
    /**
     * level takes ComponentCallbacks2's TRIM_MEMORY constants, as Activity.onTrimMemory does.
     */
    fun onTrimMemory(level: Int)
    fun onLowMemory()
    fun onAttachedToWindow()
    fun onDetachedFromWindow()
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean
    fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean
    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean
    fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent): Boolean
    fun onWindowAttributesChanged(params: WindowManager.LayoutParams)
    fun onWindowFocusChanged(hasFocus: Boolean)
    /**
     * Activity runs dispatchKeyEvent first and reaches onKeyDown or onKeyUp from it, so one key
     * press can arrive through both methods.
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean
    fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean
    /**
     * Touch works the same way: dispatchTouchEvent comes first, and Activity calls onTouchEvent
     * only when no view consumed the event.
     */
    fun dispatchTouchEvent(ev: MotionEvent): Boolean
    fun dispatchTrackballEvent(ev: MotionEvent): Boolean
    fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean
    fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean
    fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean
    fun onTouchEvent(event: MotionEvent): Boolean
    fun onTrackballEvent(event: MotionEvent): Boolean
    fun onGenericMotionEvent(event: MotionEvent): Boolean
}
