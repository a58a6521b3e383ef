/*
 * Defines the Binder contract for a callback object that another process can ask to take a
 * screenshot or to start and stop screen recording. Stub is the receiving side: a subclass
 * implements the three methods, and onTransact decodes each incoming parcel and calls them. Proxy
 * is the calling side: it encodes the arguments into a parcel, sends it over the remote binder and
 * decodes the reply. Both sides must agree on the descriptor string, on transaction codes 1 to 3
 * and on the order in which values are written and read.
 */
package vive.wave.vr.oem.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

public interface IVRCustomizedOEMClient_api1
        extends IInterface {
    void screenshot(int type) throws RemoteException;

    boolean startScreenRecord(Surface surface, int type) throws RemoteException;

    boolean stopScreenRecord() throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements IVRCustomizedOEMClient_api1 {
        private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1";
        static final int TRANSACTION_screenshot = 1;
        static final int TRANSACTION_startScreenRecord = 2;
        static final int TRANSACTION_stopScreenRecord = 3;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in the same
            // process return it directly.
            attachInterface(this, "vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1");
        }

        /**
         * A null binder gives null. A binder whose local interface is this type is returned as is,
         * so the calls are plain Java calls with no parceling. Any other binder is wrapped in a
         * Proxy.
         */
        public static IVRCustomizedOEMClient_api1 asInterface(IBinder obj) {
            IVRCustomizedOEMClient_api1 client;
            if (obj == null) {
                client = null;
            } else {
                IInterface localInterface = obj.queryLocalInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1");
                if ((localInterface == null) || (!(localInterface instanceof IVRCustomizedOEMClient_api1))) {
                    client = new Proxy(obj);
                } else {
                    client = (IVRCustomizedOEMClient_api1) localInterface;
                }
            }
            return client;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean handled;
            // Each case must read values in exactly the order the Proxy wrote them, and unknown
            // codes fall through to Binder's own handling.
            switch (code) {
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                case 1598968902:
                    // Interface descriptor query
                    reply.writeString("vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1");
                    handled = true;
                    break;
                case 1:
                    // Rejects a parcel whose leading token, written by writeInterfaceToken on the
                    // calling side, names a different interface.
                    data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1");
                    screenshot(data.readInt());
                    // The status is written before any result so the caller's readException
                    // consumes it first.
                    reply.writeNoException();
                    handled = true;
                    break;
                case 2: {
                    data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1");
                    Surface surface;
                    // Surface is nullable on the wire: a leading int of 0 means null, and any
                    // other value means the Surface data follows.
                    if (data.readInt() != 0) {
                        surface = Surface.CREATOR.createFromParcel(data);
                    } else {
                        surface = null;
                    }
                    // The type is read after the optional surface, which matches the order the
                    // Proxy writes them.
                    boolean result = startScreenRecord(surface, data.readInt());
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false.
                    reply.writeInt(result ? 1 : 0);
                    handled = true;
                    break;
                }
                case 3: {
                    data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1");
                    boolean result = stopScreenRecord();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    handled = true;
                    break;
                }
            }
            return handled;
        }

        private static class Proxy
                implements IVRCustomizedOEMClient_api1 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1";
            }

            public void screenshot(int type)
                    throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1");
                    data.writeInt(type);
                    // Flags 0 make this a blocking call that returns once the remote onTransact
                    // has written the reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows on this side an exception that the remote side reported in the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean startScreenRecord(Surface surface, int type)
                    throws RemoteException {
                // The result stays true unless the reply int is exactly 0, so any nonzero value,
                // for example 1 or 2, gives true.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1");
                    if (surface != null) {
                        data.writeInt(1);
                        surface.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(type);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean stopScreenRecord()
                    throws RemoteException {
                // The result starts false and becomes true for any nonzero reply, which mirrors
                // startScreenRecord.
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1");
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
