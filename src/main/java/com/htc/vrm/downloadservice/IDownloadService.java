/*
 * Binder IPC contract for two yes/no checks: one on a package name, the other on a package name
 * plus a device type and version. A caller turns an IBinder into this interface with
 * Stub.asInterface. Across processes it gets a Proxy, which writes the interface token and
 * arguments into a Parcel and sends a numbered transaction. The service's Stub subclass decodes
 * that in onTransact, calls its own implementation and writes the result back as an int. Both
 * sides must agree on the transaction numbers and on the order in which arguments are written and
 * read.
 */
package com.htc.vrm.downloadservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {

    public abstract class Stub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.htc.vrm.downloadservice.IDownloadService";

        /**
         * Codes sent by Proxy and dispatched by onTransact; changing one side alone routes calls
         * to the wrong method or to the default case.
         */
        static final int TRANSACTION_checkRuntimeVersion = 1;
        static final int TRANSACTION_checkFirmware = 2;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it within the
         * same process, so asInterface hands back the Stub directly instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * with the same descriptor, and otherwise a Proxy that marshals every call.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IDownloadService) {
                    return ((IDownloadService) iin);
                } else {
                    return new Proxy(obj);
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the interface query with the descriptor so a caller can tell which
                // interface the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_checkRuntimeVersion: {
                    // Rejects a Parcel whose leading token is not this descriptor; the Proxy
                    // writes that token first. The boolean result travels back as 1 or 0.
                    data.enforceInterface(descriptor);
                    String pkgNmae = data.readString();
                    boolean _result = this.checkRuntimeVersion(pkgNmae);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_checkFirmware: {
                    data.enforceInterface(descriptor);
                    // Reads must follow the Proxy's write order: package name, then device type,
                    // then device version.
                    String pkgNmae = data.readString();
                    String deviceType = data.readString();
                    String deviceVersion = data.readString();
                    boolean _result = this.checkFirmware(pkgNmae, deviceType, deviceVersion);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                default:
                    // Codes other than the ones above go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDownloadService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean checkRuntimeVersion(String pkgNmae) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgNmae);
                    mRemote.transact(Stub.TRANSACTION_checkRuntimeVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkFirmware(String pkgNmae, String deviceType, String deviceVersion) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgNmae);
                    _data.writeString(deviceType);
                    _data.writeString(deviceVersion);
                    mRemote.transact(Stub.TRANSACTION_checkFirmware, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Implemented by a concrete Stub subclass on the service side and reached through onTransact.
     */
    abstract boolean checkRuntimeVersion(String pkgNmae) throws RemoteException;

    abstract boolean checkFirmware(String pkgNmae, String deviceType, String deviceVersion) throws RemoteException;
}
