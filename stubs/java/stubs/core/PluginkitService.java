/*
 * Stand-in for the plug-in kit service of a device driver package
 * (<package>/com.htc.vr.sdk.pluginkit.WVRPluginkitService). makeSocketConnection() connects a pair
 * of Unix sockets, keeps one end for the driver and hands the other to the caller. The pair is made
 * with the JDK's Unix socket channels: on this host ParcelFileDescriptor.createSocketPair() gives
 * descriptors that hold no socket.
 */
package stubs.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.htc.vr.sdk.pluginkit.IVRDeviceConnector;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

public class PluginkitService extends IVRDeviceConnector.Stub {
    public static final String CLASS_NAME = "com.htc.vr.sdk.pluginkit.WVRPluginkitService";
    // The device's driver packages
    public static final String HMD_DRIVER = "com.example.vr.hmd";
    public static final String CONTROLLER_DRIVER = "com.example.vr.controller";

    // Both ends of each connection made stay open here
    private final List<SocketChannel> mDriverEnds = new ArrayList<>();
    private final List<SocketChannel> mCallerEnds = new ArrayList<>();

    // Installs the service of a driver package, bound as DeviceConnector binds it
    public static void install(Application application, String packageName) {
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(packageName, CLASS_NAME),
                new ComponentName(packageName, CLASS_NAME), new PluginkitService());
    }

    @Override
    public synchronized ParcelFileDescriptor makeSocketConnection() throws RemoteException {
        Path path = null;
        try {
            path = Files.createTempDirectory("pluginkit").resolve("socket");
            try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
                server.bind(UnixDomainSocketAddress.of(path));
                SocketChannel caller = SocketChannel.open(UnixDomainSocketAddress.of(path));
                mDriverEnds.add(server.accept());
                mCallerEnds.add(caller);
                // The JDK keeps a channel's descriptor in its field fd
                Field fd = caller.getClass().getDeclaredField("fd");
                fd.setAccessible(true);
                return new CallerEnd((FileDescriptor) fd.get(caller));
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new RemoteException(e.toString());
        } finally {
            if (path != null) {
                path.toFile().delete();
                path.getParent().toFile().delete();
            }
        }
    }

    /**
     * The caller's end. detachFd hands over the descriptor's number and leaves the channel without
     * it, as ParcelFileDescriptor's own detachFd does on a device (on this host it cannot: its
     * libcore asks java.io.FileDescriptor for getOwnerId$, which the JVM lacks).
     */
    private static class CallerEnd extends ParcelFileDescriptor {
        private final FileDescriptor mFd;

        CallerEnd(FileDescriptor fd) {
            super(new ParcelFileDescriptor(fd));
            mFd = fd;
        }

        @Override
        public int detachFd() {
            try {
                Field number = FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                int fd = number.getInt(mFd);
                number.setInt(mFd, -1);
                return fd;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
