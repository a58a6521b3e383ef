/*
 * Collects host settings through the ClientModuleBuilder setters, then passes itself to
 * MainClientModule, which reads these fields in its constructor. Version code, version name,
 * module directory and application context must all be set before build, or reading them throws;
 * the update request may stay null.
 */
package com.htc.vr.client

import android.content.Context
import com.htc.vr.client.abi.ClientModule
import com.htc.vr.client.abi.ClientModuleBuilder
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlin.properties.Delegates

class MainClientModuleBuilder : ClientModuleBuilder {
    internal var hostVersionCode by Delegates.notNull<Int>()
    internal lateinit var hostVersionName: String
    internal lateinit var moduleDir: File
    internal lateinit var applicationContext: Context
    internal var updateRequest: MainClientModule.UpdateRequest? = null

    override fun setHostVersionCode(hostVersionCode: Int) {
        this.hostVersionCode = hostVersionCode
    }

    override fun setHostVersionName(hostVersionName: String) {
        this.hostVersionName = hostVersionName
    }

    override fun setModuleDir(moduleDir: File) {
        this.moduleDir = moduleDir
    }

    override fun setApplicationContext(applicationContext: Context) {
        this.applicationContext = applicationContext
    }

    /**
     * The future is only stored in the request here. A second call replaces the request, and only
     * the request present at build time reaches the module config.
     */
    override fun requestUpdateAsync(moduleUpdateDir: File): CompletableFuture<Boolean> {
        val updateFuture = CompletableFuture<Boolean>()
        updateRequest = MainClientModule.UpdateRequest(moduleUpdateDir, updateFuture)
        return updateFuture
    }

    override fun build(): ClientModule {
        return MainClientModule(this)
    }
}
