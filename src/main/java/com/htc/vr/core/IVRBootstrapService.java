/*
 * Binder interface with one call, getClientUpdateService, which returns another binder interface.
 * Stub is the service side: it decodes transaction 1 and replies with the result's binder. Its
 * nested Proxy is the client side and marshals the same call across processes. asInterface returns
 * the local object when the binder lives in this process and a new Proxy otherwise.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IInterface;

public interface IVRBootstrapService extends IInterface {
    static abstract class Stub extends Binder implements IVRBootstrapService {
        /**
         * Both sides write or check this token, so client and service must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.htc.vr.core.IVRBootstrapService";

        static final int TRANSACTION_getClientUpdateService = 1;

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on the same binder
            // returns it directly, with no Proxy in between.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.htc.vr.core.IVRBootstrapService
         * interface, generating a proxy if needed.
         */
        public static IVRBootstrapService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IVRBootstrapService)) {
                return ((IVRBootstrapService) iin);
            }

            return new IVRBootstrapService.Stub.Proxy(obj);
        }

        @Override public android.os.IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
            case TRANSACTION_getClientUpdateService: {
                // Throws SecurityException when the caller's interface token does not match
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                IVRClientUpdateService _result = this.getClientUpdateService();
                reply.writeNoException();
                // A null result is written as a null binder.
                reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                return true;
            }
            // Answers the framework's descriptor query with the same string the Proxy reports.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            }
        }

        private static class Proxy implements IVRBootstrapService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override public IVRClientUpdateService getClientUpdateService() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                IVRClientUpdateService _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call; readException rethrows any
                    // exception the service wrote instead of writeNoException, and finally
                    // recycles both parcels even when the call throws.
                    mRemote.transact(Stub.TRANSACTION_getClientUpdateService, _data, _reply, 0);
                    _reply.readException();
                    _result = IVRClientUpdateService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    IVRClientUpdateService getClientUpdateService() throws android.os.RemoteException;
}
