/*
 * Binder interface through which a client in another process asks whether a package holds
 * permissions and requests permissions for it. When the client is in another process, calls go
 * through Proxy, which writes the interface token and the arguments into a Parcel and sends a
 * numbered transaction. Stub.onTransact reads the arguments in the same order and dispatches to
 * the implementing subclass. Results travel back in the reply Parcel. Request calls carry an
 * IPermissionCallback as a binder, which is turned back into an interface on the receiving side.
 * Proxy and Stub must agree on the transaction codes and on the order of every field.
 */
package com.htc.packageinstallerforvr.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPermission extends IInterface {

    void requestPermissionsWithPackage(String packName, String[] permissionName, IPermissionCallback callback) throws RemoteException;

    boolean isPermissionGranted(String packName, String permissionName) throws RemoteException;

    boolean shouldGrantPermission(String packName, String permissionName) throws RemoteException;

    void requestPermissions(String callingPackage, String[] permissionNames, int requestCode, IPermissionCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPermission {
        /**
         * Written first by every Proxy call and checked by enforceInterface in onTransact, so both
         * sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.htc.packageinstallerforvr.permission.IPermission";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and both sides use these constants, so
         * renumbering or reordering them changes the wire protocol.
         */
        static final int TRANSACTION_requestPermissionsWithPackage = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isPermissionGranted = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_shouldGrantPermission = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_requestPermissions = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object itself when the binder lives
         * in this process, so no marshalling happens, and otherwise wraps the binder in a Proxy.
         */
        public static IPermission asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return (IPermission) null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPermission))) {
                return ((IPermission) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query with the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_requestPermissionsWithPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packName = data.readString();
                    String[] permissions = data.createStringArray();
                    // The callback arrives as a raw binder and is turned back into an
                    // IPermissionCallback, local or proxied.
                    IPermissionCallback callback = IPermissionCallback.Stub.asInterface(data.readStrongBinder());
                    this.requestPermissionsWithPackage(packName, permissions, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPermissionGranted: {
                    data.enforceInterface(DESCRIPTOR);
                    String packName = data.readString();
                    String permission = data.readString();
                    boolean result = this.isPermissionGranted(packName, permission);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_shouldGrantPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    String packName = data.readString();
                    String permission = data.readString();
                    boolean result = this.shouldGrantPermission(packName, permission);
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_requestPermissions: {
                    data.enforceInterface(DESCRIPTOR);
                    // This string is the callingPackage argument on the Proxy side.
                    String packName = data.readString();
                    String[] permissions = data.createStringArray();
                    int requestCode = data.readInt();
                    IPermissionCallback callback = IPermissionCallback.Stub.asInterface(data.readStrongBinder());
                    this.requestPermissions(packName, permissions, requestCode, callback);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side, used when the service lives in another process. Each method writes the
         * token and then its arguments in declaration order.
         */
        private static class Proxy implements IPermission {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void requestPermissionsWithPackage(String packName, String[] permissionName, IPermissionCallback callback) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packName);
                    _data.writeStringArray(permissionName);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags of 0 make this a synchronous call that blocks until the remote side
                    // replies.
                    mRemote.transact(Stub.TRANSACTION_requestPermissionsWithPackage, _data, _reply, 0);
                    // Rethrows, in this process, any exception the remote implementation reported
                    // in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPermissionGranted(String packName, String permissionName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packName);
                    _data.writeString(permissionName);
                    mRemote.transact(Stub.TRANSACTION_isPermissionGranted, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int decodes as true, matching the 1/0 the Stub writes.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean shouldGrantPermission(String packName, String permissionName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packName);
                    _data.writeString(permissionName);
                    mRemote.transact(Stub.TRANSACTION_shouldGrantPermission, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void requestPermissions(String callingPackage, String[] permissionNames, int requestCode, IPermissionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPackage);
                    _data.writeStringArray(permissionNames);
                    // requestCode is written between the permission array and the callback, which
                    // is the order the Stub reads them in.
                    _data.writeInt(requestCode);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_requestPermissions, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
