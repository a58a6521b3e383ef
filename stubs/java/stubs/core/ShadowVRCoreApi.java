/*
 * Stand-in for the device list of the native VR runtime (libwvr_runtime), as VRCoreApi reads it:
 * an HMD and two controllers are attached at start. attach, detach and update change the list and
 * send the device event to the runtime's event sinks (ShadowOnReceiveCoreEvent), as the runtime
 * does when a device comes, goes or changes.
 */
package stubs.core;

import com.htc.vr.core.DeviceInformation;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.htc.vr.core.VRCoreApi")
public class ShadowVRCoreApi {
    public static final int HMD = 1;
    public static final int CONTROLLER_RIGHT = 2;
    public static final int CONTROLLER_LEFT = 3;

    // Input ids: system 0, menu 1, grip 2, volume up 7, volume down 8, touchpad 16, trigger 17
    private static final int HMD_BUTTONS = 1 | 1 << 7 | 1 << 8;
    private static final int CONTROLLER_BUTTONS = 1 | 1 << 1 | 1 << 2 | 1 << 16 | 1 << 17;
    private static final int CONTROLLER_TOUCH = 1 << 16 | 1 << 17;
    private static final int CONTROLLER_ANALOG = 1 << 16 | 1 << 17;

    private static final List<DeviceInformation> sDevices = new ArrayList<>();

    public static synchronized void reset() {
        sDevices.clear();
        sDevices.add(new DeviceInformation(0, HMD, HMD_BUTTONS, 0, 0));
        sDevices.add(new DeviceInformation(1, CONTROLLER_RIGHT, CONTROLLER_BUTTONS, CONTROLLER_TOUCH, CONTROLLER_ANALOG));
        sDevices.add(new DeviceInformation(2, CONTROLLER_LEFT, CONTROLLER_BUTTONS, CONTROLLER_TOUCH, CONTROLLER_ANALOG));
    }

    @Implementation
    protected static synchronized DeviceInformation[] nativeGetDevices() {
        DeviceInformation[] devices = new DeviceInformation[sDevices.size()];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = new DeviceInformation(sDevices.get(i));
        }
        return devices;
    }

    public static synchronized DeviceInformation device(int type) {
        for (DeviceInformation device : sDevices) {
            if (device.getType() == type) {
                return new DeviceInformation(device);
            }
        }
        return null;
    }

    public static void attach(DeviceInformation device) {
        synchronized (ShadowVRCoreApi.class) {
            sDevices.add(new DeviceInformation(device));
        }
        ShadowOnReceiveCoreEvent.deliver(100, device);
    }

    public static void detach(int type) {
        DeviceInformation device = device(type);
        synchronized (ShadowVRCoreApi.class) {
            sDevices.remove(indexOf(type));
        }
        ShadowOnReceiveCoreEvent.deliver(101, device);
    }

    public static void update(DeviceInformation device) {
        synchronized (ShadowVRCoreApi.class) {
            sDevices.set(indexOf(device.getType()), new DeviceInformation(device));
        }
        ShadowOnReceiveCoreEvent.deliver(102, device);
    }

    private static int indexOf(int type) {
        for (int i = 0; i < sDevices.size(); i++) {
            if (sDevices.get(i).getType() == type) {
                return i;
            }
        }
        throw new IllegalArgumentException("no device of type " + type);
    }
}
