/*
 * Asks a bootstrap service in another package whether the client module needs an update and, if
 * so, copies the offered APK into a local update directory. updateAsync binds asynchronously and
 * runs checkUpdate on the binder off the binding thread. Any failure becomes false. The binding is
 * then released, and the Boolean goes to the config's update request future if one is set.
 */
package com.htc.vr.client

import android.content.Intent
import com.htc.vr.core.IVRBootstrapService
import com.htc.vr.core.IVRClientUpdateService
import java.io.File
import java.util.concurrent.CompletableFuture

class ClientModuleUpdater(
    private val mConfig: MainClientModule.Config
) {

    fun updateAsync(): CompletableFuture<Boolean> {
        val serviceBinding = AsyncServiceBinding(mConfig.applicationContext)
        val intent = Intent()
            .setClassName("com.htc.vr.core.server", "com.htc.vr.core.server.VRBootstrapService")
        // thenApplyAsync without an executor runs the check on the common fork-join pool, which
        // keeps the blocking service calls off the thread that delivers the connection callback.
        return serviceBinding.bindAsync(intent)
            .thenApplyAsync { binder ->
                val bootstrap = IVRBootstrapService.Stub.asInterface(binder)
                val clientUpdate = bootstrap?.clientUpdateService
                if (clientUpdate == null) {
                    Logger.i("client update service is not available: $intent")
                    false
                } else {
                    val start = System.currentTimeMillis()
                    val ret = checkUpdate(clientUpdate)
                    val ms = System.currentTimeMillis() - start
                    if (ret) {
                        Logger.i("(ClientModuleUpdater) update completed in ${ms}ms")
                    } else {
                        Logger.i("(ClientModuleUpdater) no update available")
                    }
                    ret
                }
            }
            .exceptionally { ex ->
                Logger.w("(ClientModuleUpdater) failed to update client module: ${ex.cause}")
                return@exceptionally false
            }
            .whenComplete { _, _ -> serviceBinding.unbind() }
            .whenComplete { updated, _ -> mConfig.updateRequest?.future?.complete(updated) }
    }

    private fun checkUpdate(service: IVRClientUpdateService): Boolean {
        val needUpdate = service.checkUpdate(
            mConfig.hostVersionCode, mConfig.hostVersionName,
            3001001, "3.1.1"
        )
        if (!needUpdate) {
            return false
        }

        // A directory from the update request overrides the default moduleDir/update, and an
        // existing client-module.apk in it is overwritten.
        val updateDir = mConfig.updateRequest?.updateDir ?: File(mConfig.moduleDir, "update")
        updateDir.mkdirs()

        val updateApk = File(updateDir, "client-module.apk")
        service.openUpdateApk().use {
            val inputStream = it.createInputStream()
            updateApk.outputStream().use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
        return true
    }
}
