/*
 * Copies one bundled asset into the code cache directory the first time prepare runs, then passes
 * that directory's canonical path to native code.
 */
package com.htc.vr.core.jni

import android.content.Context
import java.io.File

internal object NativeCoreConfig {

    private var mPrepared = false

    fun prepare(context: Context) {
        if (! mPrepared) {
            // The flag is set before copying, so a copy that throws is not retried by later calls.
            mPrepared = true
            val name = "wavevr/legacy/vr_device_mirror_32"
            context.assets.open(name).use {
                val file = File(context.codeCacheDir, name)
                file.parentFile.mkdirs()
                file.outputStream().use { os ->
                    it.copyTo(os)
                }
            }
            nativeSetCodeCacheDir(context.codeCacheDir.canonicalPath)
        }
    }

    private external fun nativeSetCodeCacheDir(dir: String)

}
