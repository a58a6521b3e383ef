/*
 * Wraps a client module APK as an Application: it copies the host's ApplicationInfo, points its
 * source paths at client-module.apk inside moduleDir, and loads that APK's Resources through the
 * PackageManager. The resource and asset getters then serve the module's files.
 * getApplicationContext returns a proxy context supplied later through
 * attachProxyApplicationContext, which must be called before that getter is used.
 */
package com.htc.vr.client

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Parcel
import java.io.File

internal class ModuleApplication(applicationContext: Context, moduleDir: File) : Application() {

    private val mApplicationInfo: ApplicationInfo
    private val mResources: Resources

    private lateinit var mProxyApplicationContext: Context

    init {
        // Must run before cookResources, which reads mApplicationInfo.
        mApplicationInfo = cookApplicationInfo(applicationContext, moduleDir)
        mResources = cookResources(applicationContext)
    }

    fun attachProxyApplicationContext(proxyApplicationContext: Context) {
        mProxyApplicationContext = proxyApplicationContext
    }

    private fun cookApplicationInfo(applicationContext: Context, moduleDir: File): ApplicationInfo =
            applicationContext.applicationInfo.cloneApplicationInfo().apply {
                val apkFile = File(moduleDir, "client-module.apk")
                sourceDir = apkFile.absolutePath
                publicSourceDir = apkFile.absolutePath
            }

    private fun ApplicationInfo.cloneApplicationInfo(): ApplicationInfo =
            Parcel.obtain().run {
                writeToParcel(this, 0)
                // Rewinds to the start so the copy is read from the bytes just written.
                setDataPosition(0)
                ApplicationInfo.CREATOR.createFromParcel(this).also { recycle() }
            }

    private fun cookResources(applicationContext: Context): Resources =
            applicationContext.packageManager.getResourcesForApplication(mApplicationInfo)

    override fun getApplicationContext(): Context = mProxyApplicationContext

    override fun getApplicationInfo(): ApplicationInfo = mApplicationInfo

    override fun getAssets(): AssetManager = mResources.assets

    override fun getClassLoader(): ClassLoader = javaClass.classLoader

    override fun getResources(): Resources = mResources
}
