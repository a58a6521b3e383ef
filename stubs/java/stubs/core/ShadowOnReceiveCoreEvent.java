/*
 * Stand-in for the event side of the native VR runtime (libwvr_runtime): nativeInit registers the
 * OnReceiveCoreEvent as an event sink and returns its handle, nativeQuit drops it, and deliver
 * sends a device event to every sink through its onDeviceEvent, as the runtime calls it.
 */
package stubs.core;

import com.htc.vr.core.DeviceInformation;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.htc.vr.core.OnReceiveCoreEvent")
public class ShadowOnReceiveCoreEvent {
    private static final Map<Long, Object> sSinks = new LinkedHashMap<>();
    private static long sNextHandle = 1;

    @RealObject
    private Object mReal;

    public static synchronized void reset() {
        sSinks.clear();
    }

    @Implementation
    protected long nativeInit() {
        synchronized (ShadowOnReceiveCoreEvent.class) {
            long handle = sNextHandle++;
            sSinks.put(handle, mReal);
            return handle;
        }
    }

    @Implementation
    protected void nativeQuit(long ptr) {
        synchronized (ShadowOnReceiveCoreEvent.class) {
            sSinks.remove(ptr);
        }
    }

    public static void deliver(int event, DeviceInformation device) {
        Object[] sinks;
        synchronized (ShadowOnReceiveCoreEvent.class) {
            sinks = sSinks.values().toArray();
        }
        for (Object sink : sinks) {
            try {
                Method method = sink.getClass().getDeclaredMethod("onDeviceEvent", int.class, DeviceInformation.class);
                method.setAccessible(true);
                method.invoke(sink, event, device);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
