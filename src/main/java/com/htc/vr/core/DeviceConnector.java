/*
 * Keeps one bound plugin service per package name and obtains socket file descriptors from it.
 * launchServer binds on first use, blocks until ServiceConnectionWaiter reports the connection,
 * stores it with a reference count and asks the service for a socket; later calls reuse the stored
 * binder. shutdownServer decrements the count and unbinds at zero, so each successful launch needs
 * one matching shutdown.
 */
package com.htc.vr.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.sdk.pluginkit.IVRDeviceConnector;

import java.util.HashMap;

/** Binds to plugin services and obtains socket connections from them */
public class DeviceConnector {
    private static final String TAG = "VRCORE";

    private final Context mContext;
    /**
     * Guarded by this object's lock through the synchronized methods; holds only connections that
     * finished connecting.
     */
    private HashMap<String, ServiceConnectionWaiter> mConnectionMap = new HashMap<>();

    public DeviceConnector(Context context) {
        mContext = context;
    }

    /**
     * Returns a raw descriptor the caller now owns, or -1 when binding, connecting or the remote
     * call fails. On the reuse path the count grows even if no socket comes back, so that call
     * still needs its shutdown.
     */
    public synchronized int launchServer(String packageName) {
        Log.i(TAG, "DeviceConnector.launchServer: " + packageName);

        int sock;
        ServiceConnectionWaiter conn = mConnectionMap.get(packageName);
        if (conn != null) {
            conn.mRefCount += 1;
            sock = callMakeSocketConnectionLocked(conn.mBinder);
        } else {
            conn = new ServiceConnectionWaiter();
            Intent svcIntent = new Intent().setClassName(packageName, "com.htc.vr.sdk.pluginkit.WVRPluginkitService");
            boolean svcBound = mContext.bindService(svcIntent, conn, Context.BIND_AUTO_CREATE);
            // Blocks while holding this lock until the service connects or disconnects. On failure
            // nothing is stored and a made binding is released.
            if (svcBound && conn.waitConnected()) {
                conn.mRefCount += 1;
                mConnectionMap.put(packageName, conn);
                sock = callMakeSocketConnectionLocked(conn.mBinder);
            } else {
                Log.e(TAG, "DeviceConnector: failed to launch server: " + packageName);
                if (svcBound) {
                    mContext.unbindService(conn);
                }
                sock = -1;
            }
        }

        return sock;
    }

    /**
     * Unknown package names are ignored, so surplus shutdown calls do nothing once the entry is
     * gone.
     */
    public synchronized void shutdownServer(String packageName) {
        Log.i(TAG, "DeviceConnector.shutdownServer: " + packageName);

        ServiceConnectionWaiter conn = mConnectionMap.get(packageName);
        if (conn == null)
            return;

        conn.mRefCount -= 1;
        if (conn.mRefCount <= 0) {
            mConnectionMap.remove(packageName);
            mContext.unbindService(conn);
        }
    }

    /**
     * detachFd takes the descriptor out of the ParcelFileDescriptor so it is not closed with that
     * object; the caller must close it. A RemoteException or a null reply yields -1.
     */
    private int callMakeSocketConnectionLocked(IBinder binder) {
        int sock = -1;
        IVRDeviceConnector iface = IVRDeviceConnector.Stub.asInterface(binder);
        try {
            Log.d(TAG, "DeviceConnector: call IVRDeviceConnector makeSocketConnection");
            ParcelFileDescriptor socketPfd = iface.makeSocketConnection();
            if (socketPfd != null) {
                sock = socketPfd.detachFd();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException", e);
        }

        return sock;
    }

    /**
     * Bridges the asynchronous bind callbacks to the blocking launchServer through wait and
     * notifyAll on itself; mRefCount changes only under the DeviceConnector lock.
     */
    private static class ServiceConnectionWaiter implements ServiceConnection {
        boolean mBound;
        IBinder mBinder;
        int mRefCount;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "DeviceConnector.onServiceConnected: " + name.toString());

            synchronized (this) {
                mBound = true;
                mBinder = service;
                this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "DeviceConnector.onServiceDisconnected: " + name.toString());

            synchronized (this) {
                // Wakes a waiter without setting mBound, so a pending waitConnected returns false.
                this.notifyAll();
            }
        }

        /**
         * Waits once: true at once if already connected, otherwise the value of mBound after the
         * first wake-up, or false if interrupted.
         */
        boolean waitConnected() {
            synchronized (this) {
                if (mBound) {
                    return true;
                }

                try {
                    this.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "DeviceConnector.waitConnected: interrupted, ex=" + e.toString());
                    return false;
                }

                return mBound;
            }
        }
    }
}
