/*
 * Carries the host's version code and name, the module directory and the application context into
 * the module. requestUpdateAsync works on its own update directory and answers through a future
 * Boolean.
 */
package com.htc.vr.client.abi

import android.content.Context
import java.io.File
import java.util.concurrent.CompletableFuture

/**
 * Set up by the host, then build() gives the ClientModule.
 */
interface ClientModuleBuilder {
    fun setHostVersionCode(hostVersionCode: Int)
    fun setHostVersionName(hostVersionName: String)
    fun setModuleDir(moduleDir: File)
    fun setApplicationContext(applicationContext: Context)
    fun requestUpdateAsync(moduleUpdateDir: File): CompletableFuture<Boolean>
    fun build(): ClientModule
}
