/*
 * Wraps Context.bindService so the caller gets a CompletableFuture of the service IBinder instead
 * of a callback. bindAsync starts the bind, and the connection callback completes the future; a
 * failed bind completes it exceptionally at once. unbind releases the connection only if
 * bindService had succeeded.
 */
package com.htc.vr.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CompletableFuture

class AsyncServiceBinding(
    private val mContext: Context
) {

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder?) {
            Logger.i("AsyncServiceBinding.onServiceConnected: name=$name, binder=$service")
            // Only the first completion counts, so a later reconnection leaves the
            // already-completed future unchanged.
            mFuture.complete(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger.i("AsyncServiceBinding.onServiceDisconnected: $name")
        }
    }

    private val mFuture = CompletableFuture<IBinder>()

    private var mBound = false

    fun bindAsync(intent: Intent): CompletableFuture<IBinder> {
        mBound = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        if (!mBound) {
            mFuture.completeExceptionally(RuntimeException("failed to bind service: $intent"))
        }
        return mFuture
    }

    fun unbind() {
        if (mBound) {
            mContext.unbindService(serviceConnection)
        }
    }
}
