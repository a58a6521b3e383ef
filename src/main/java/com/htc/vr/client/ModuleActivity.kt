/*
 * Serves as the module-side Activity behind a proxy. Resource, asset, application-info and
 * class-loader lookups come from the module application context, while theme and inflater state
 * come from the host activity's base context. proxy must be assigned before the inflater is first
 * requested.
 */
package com.htc.vr.client

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.AssetManager
import android.content.res.Resources
import android.view.LayoutInflater

internal class ModuleActivity(private val mApplicationContext: Context, private val mActivity: Activity) : Activity() {
    private val mInflater: LayoutInflater by lazy { LayoutInflater.from(mActivity.baseContext).cloneInContext(proxy) }
    /**
     * A fresh theme from the module's resources, copying the host theme's attributes when the host
     * has one.
     */
    private val mTheme: Resources.Theme by lazy {
        val theme = resources.newTheme()
        mActivity.baseContext.theme?.run { theme.setTo(this) }
        theme
    }
    internal lateinit var proxy: Activity

    override fun getApplicationContext(): Context = mApplicationContext
    override fun getApplicationInfo(): ApplicationInfo = mApplicationContext.applicationInfo
    override fun getAssets(): AssetManager = mApplicationContext.assets
    override fun getClassLoader(): ClassLoader = javaClass.classLoader
    override fun getResources(): Resources = mApplicationContext.resources
    override fun getSystemService(name: String): Any? = if (LAYOUT_INFLATER_SERVICE == name) mInflater else super.getSystemService(name)
    override fun getTheme(): Resources.Theme = mTheme
}
