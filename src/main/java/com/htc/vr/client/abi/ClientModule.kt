/*
 * Gives the host the module's version, an asynchronous start whose future carries a Boolean, the
 * native runtime as a Long handle, and a delegate for a given activity.
 */
package com.htc.vr.client.abi

import android.app.Activity
import java.util.concurrent.CompletableFuture

/**
 * A client module as the host sees it, built through ClientModuleBuilder.
 */
interface ClientModule {
    fun getVersionCode(): Int
    fun getVersionName(): String
    fun startAsync(): CompletableFuture<Boolean>
    fun loadNativeRuntime(): Long
    fun createActivityDelegate(activity: Activity): ActivityDelegate
}
