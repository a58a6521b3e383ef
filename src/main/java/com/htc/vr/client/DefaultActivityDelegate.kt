/*
 * Supplies a do-nothing ActivityDelegate. Every lifecycle, window and configuration callback has
 * an empty body, and every key, dispatch and motion method returns false. Subclasses extend it and
 * override only the callbacks they need, leaving the rest inert.
 */
package com.htc.vr.client

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.htc.vr.client.abi.ActivityDelegate

/**
 * Holds no fields, so overriding any single callback cannot disturb the others.
 */
open class DefaultActivityDelegate: ActivityDelegate {
    override fun onPostResume() {
    }

    override fun onBackPressed() {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    /**
     * Both onCreate overloads are empty here, so a subclass that needs setup must override the
     * overload it expects the host to call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
    }

    override fun onNewIntent(intent: Intent) {
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
    }

    override fun onPause() {
    }

    /**
     * The PersistableBundle overloads of onPostCreate, onRestoreInstanceState and
     * onSaveInstanceState are separate members, so overriding only the Bundle variant leaves these
     * as no-ops.
     */
    override fun onPostCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
    }

    override fun onRestart() {
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
    }

    override fun onResume() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
    }

    override fun onUserInteraction() {
    }

    override fun onUserLeaveHint() {
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {

    }

    override fun onTrimMemory(level: Int) {

    }

    override fun onLowMemory() {

    }

    override fun onAttachedToWindow() {

    }

    override fun onDetachedFromWindow() {

    }

    /**
     * The key callbacks return false, reporting the event as not consumed by this delegate.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams) {

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

    }

    /**
     * The dispatch methods likewise return false for every event, so a subclass must return true
     * itself to claim one.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun dispatchTrackballEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
        return false
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Touch, trackball and generic motion handlers all return false whatever the event contains.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTrackballEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        return false
    }
}
