/*
 * Defines the Binder contract for a service that reports an API version string, registers and
 * unregisters a client callback object and receives a screenshot Bitmap. Client objects cross the
 * process boundary as strong binder references. On the service side they are turned back into
 * IVRCustomizedOEMClient_api1 through that interface's Stub.asInterface, so the service can call
 * screenshot or screen recording methods on them. Stub decodes transactions into calls on the
 * abstract methods, and Proxy encodes calls into transactions. The two sides share the descriptor
 * string and codes 1 to 6, which are numbered per call rather than in declaration order.
 */
package vive.wave.vr.oem.lib;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVRCustomizedOEMService_api1
        extends IInterface {
    String getApiVersion() throws RemoteException;

    void registerClient(IVRCustomizedOEMClient_api1 client) throws RemoteException;

    boolean registerClientLocked(IVRCustomizedOEMClient_api1 client) throws RemoteException;

    void setScreenshotBitmap(Bitmap bitmap) throws RemoteException;

    void unregisterClient() throws RemoteException;

    boolean unregisterClientLocked(IVRCustomizedOEMClient_api1 client) throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements IVRCustomizedOEMService_api1 {
        private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1";
        /**
         * The codes are 1 getApiVersion, 2 registerClient, 3 unregisterClient, 4
         * setScreenshotBitmap, 5 registerClientLocked and 6 unregisterClientLocked. onTransact and
         * Proxy use numeric literals, so editing a constant alone does not change what goes on the
         * wire.
         */
        static final int TRANSACTION_getApiVersion = 1;
        static final int TRANSACTION_registerClient = 2;
        static final int TRANSACTION_registerClientLocked = 5;
        static final int TRANSACTION_setScreenshotBitmap = 4;
        static final int TRANSACTION_unregisterClient = 3;
        static final int TRANSACTION_unregisterClientLocked = 6;

        public Stub() {
            // Registering under the descriptor lets asInterface in the same process find this
            // object without a Proxy.
            attachInterface(this, "vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
        }

        /**
         * Same lookup as the client interface: null gives null, a same-process object is returned
         * directly, and anything else is wrapped in a Proxy.
         */
        public static IVRCustomizedOEMService_api1 asInterface(IBinder obj) {
            IVRCustomizedOEMService_api1 service;
            if (obj == null) {
                service = null;
            } else {
                IInterface localInterface = obj.queryLocalInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                if ((localInterface == null) || (!(localInterface instanceof IVRCustomizedOEMService_api1))) {
                    service = new Proxy(obj);
                } else {
                    service = (IVRCustomizedOEMService_api1) localInterface;
                }
            }
            return service;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean handled = false;
            switch (code) {
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                case 1598968902:
                    // Interface descriptor query
                    reply.writeString("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    handled = true;
                    break;
                case 1: {
                    data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    String apiVersion = getApiVersion();
                    reply.writeNoException();
                    // The version string is written after the status, and the Proxy reads it in
                    // that same order.
                    reply.writeString(apiVersion);
                    handled = true;
                    break;
                }
                case 2:
                    data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    // readStrongBinder yields the caller's client binder, which asInterface wraps
                    // for calling back. A null binder reaches registerClient as a null client.
                    registerClient(IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    handled = true;
                    break;
                case 3:
                    data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    // No client is read for this code, unlike code 6, so the implementation
                    // decides which registration to drop.
                    unregisterClient();
                    reply.writeNoException();
                    handled = true;
                    break;
                case 4: {
                    data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    Bitmap bitmap;
                    // A leading int of 0 means a null bitmap, and any other value means the Bitmap
                    // data follows in the same parcel.
                    if (data.readInt() != 0) {
                        bitmap = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }
                    setScreenshotBitmap(bitmap);
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case 5: {
                    data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    // The client is decoded as in code 2, and the boolean result is sent back as 1
                    // or 0 after the status.
                    boolean result = registerClientLocked(IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    handled = true;
                    break;
                }
                case 6: {
                    data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    // Uses the same decoding and reply layout as code 5, so the Proxy reads it
                    // with the same logic.
                    boolean result = unregisterClientLocked(IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    handled = true;
                    break;
                }
            }
            return handled;
        }

        private static class Proxy
                implements IVRCustomizedOEMService_api1 {
            /**
             * The service's binder, on which every method of this Proxy transacts.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getApiVersion()
                    throws RemoteException {
                // Every method here follows the same sequence: obtain the parcels, write the token
                // and arguments, transact, check the status, read any result, then recycle both
                // parcels in finally.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // Parcel.readString returns null when the service wrote a null string.
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1";
            }

            public void registerClient(IVRCustomizedOEMClient_api1 client)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    // A null client is sent as a null binder, and the Stub turns it back into
                    // null.
                    if (client != null) {
                        IBinder binder = client.asBinder();
                        data.writeStrongBinder(binder);
                    } else {
                        data.writeStrongBinder(null);
                    }
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The result is returned after finally, so both parcels are recycled first. If
             * transact or readException throws, the exception propagates and no value is returned.
             */
            public boolean registerClientLocked(IVRCustomizedOEMClient_api1 client)
                    throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    if (client != null) {
                        IBinder binder = client.asBinder();
                        data.writeStrongBinder(binder);
                    } else {
                        data.writeStrongBinder(null);
                    }
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    // Any nonzero reply, such as 1, gives true, and 0 leaves the result false.
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public void setScreenshotBitmap(Bitmap bitmap)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    // The presence flag comes before the bitmap data, which matches the flag check
                    // in case 4 of onTransact.
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterClient()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    // Only the interface token is sent, because unregisterClient has no arguments.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same encoding as registerClientLocked except that it uses transaction code 6.
             */
            public boolean unregisterClientLocked(IVRCustomizedOEMClient_api1 client)
                    throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
                    if (client != null) {
                        IBinder binder = client.asBinder();
                        data.writeStrongBinder(binder);
                    } else {
                        data.writeStrongBinder(null);
                    }
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
