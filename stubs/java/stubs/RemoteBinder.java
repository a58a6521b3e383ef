/*
 * Stand-in for the binder driver between two processes: a service of another app reaches its callers
 * only as this handle, so they hold no local object, asInterface gives them the Proxy and each call
 * crosses in Parcels to the service's Stub.
 */
package stubs;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteBinder extends Binder {
    private final IBinder mService;

    public RemoteBinder(IBinder service) {
        mService = service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Runs the Stub on the caller's own thread, even for oneway calls, unlike the binder
        // driver.
        return mService.transact(code, data, reply, flags);
    }
}
