/*
 * Builds the client module from the builder's settings and wraps the host application context and
 * each host activity in proxies made by one shared ProxyFactory working in moduleDir/dexopt.
 * Startup runs at most once, on the first call to startAsync or loadNativeRuntime, through
 * ClientModuleUpdater. Its negated result gates native loading, so startAsync must complete with
 * true before loadNativeRuntime is called.
 */
package com.htc.vr.client

import android.app.Activity
import android.content.Context
import com.htc.vr.client.abi.ActivityDelegate
import com.htc.vr.client.abi.ClientModule
import java.io.File
import java.util.concurrent.CompletableFuture

class MainClientModule(builder: MainClientModuleBuilder) : ClientModule {
    data class UpdateRequest(val updateDir: File, val future: CompletableFuture<Boolean>)
    data class Config(
        val hostVersionCode: Int,
        val hostVersionName: String,
        val moduleDir: File,
        val applicationContext: Context,
        val updateRequest: UpdateRequest?)

    /**
     * Declared before config because Kotlin initialises properties in order, and
     * buildProxyApplication uses this factory while config is being built; mkdirs creates the
     * directory if it is absent.
     */
    private val mProxyFactory = ProxyFactory(File(builder.moduleDir, "dexopt").apply { mkdirs() })
    internal val config: Config = Config(
        builder.hostVersionCode,
        builder.hostVersionName,
        builder.moduleDir,
        buildProxyApplication(builder.applicationContext, builder.moduleDir),
        builder.updateRequest)
    /**
     * Lazy, so the update check starts once, on first access, and every later caller shares the
     * same future.
     */
    private val moduleStart: CompletableFuture<Boolean> by lazy {
        Logger.d("MainClientModule: start")
        /**
         * Completes true only when the updater wrote no update APK.
         */
        ClientModuleUpdater(config).updateAsync().thenApply { updated -> !updated }
    }

    init {
        Logger.i("MainClientModule: config=$config")
    }

    override fun getVersionCode(): Int {
        return 3001001
    }

    override fun getVersionName(): String {
        return "3.1.1"
    }

    override fun startAsync(): CompletableFuture<Boolean> {
        return moduleStart
    }

    override fun loadNativeRuntime(): Long {
        // getNow(false) does not wait: if startup is still running, or completed false because an
        // update was written, check throws IllegalStateException.
        check(moduleStart.getNow(false))
        val library = "libwvr_runtime.so"
        return ClientModuleNative.loadLibrary(library)
    }

    override fun createActivityDelegate(activity: Activity): ActivityDelegate {
        return MainActivityDelegate(this, buildProxyActivity(activity))
    }

    private fun buildProxyApplication(applicationContext: Context, moduleDir: File): Context {
        val moduleApplication = ModuleApplication(applicationContext, moduleDir)
        val proxyApplication = mProxyFactory.create<Context>(moduleApplication, applicationContext)
        // The proxy only exists once create returns, so it is handed back to the wrapped module
        // application afterwards.
        moduleApplication.attachProxyApplicationContext(proxyApplication)
        return proxyApplication
    }

    private fun buildProxyActivity(activity: Activity): Activity {
        val moduleActivity = ModuleActivity(config.applicationContext, activity)
        val proxyActivity = mProxyFactory.create<Activity>(moduleActivity, activity)
        moduleActivity.proxy = proxyActivity
        return proxyActivity
    }
}
