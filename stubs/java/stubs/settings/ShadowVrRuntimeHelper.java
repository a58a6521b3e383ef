/*
 * Stand-in for the native side of com.htc.wavevr.settings.VrRuntimeHelper (libsettings_jni and the
 * VR runtime under it). initVR brings the runtime up, deinitVR takes it down, and while it is up
 * nativeGetDeviceConfigure opens the devices and answers them as a serialised VRServerStatus: an
 * HMD and two controllers.
 */
package stubs.settings;

import com.google.protobuf.nano.MessageNano;
import com.htc.vr.core.nano.CommonConfigure;
import com.htc.vr.core.nano.ControllerConfigure;
import com.htc.vr.core.nano.DeviceConfigure;
import com.htc.vr.core.nano.VRDeviceState;
import com.htc.vr.core.nano.VRServerStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.htc.wavevr.settings.VrRuntimeHelper", isInAndroidSdk = false)
public class ShadowVrRuntimeHelper {
    // name, model, render model (controllers only), manufacturer, firmware, hardware revision
    private static final String[][] DEVICES = {
            {"Stand-in HMD", "HMD-1", null, "Stand-in devices", "1.2.0", "B"},
            {"Stand-in controller left", "CTRL-1", "generic_controller_left", "Stand-in devices", "0.9.1", "A"},
            {"Stand-in controller right", "CTRL-1", "generic_controller_right", "Stand-in devices", "0.9.1", "A"},
    };

    private static boolean sRunning;

    @Resetter
    public static void reset() {
        sRunning = false;
    }

    @Implementation
    protected static boolean initVR() {
        sRunning = true;
        return true;
    }

    @Implementation
    protected static void deinitVR() {
        sRunning = false;
    }

    @Implementation
    protected static byte[] nativeGetDeviceConfigure() {
        if (!sRunning) {
            return null;
        }
        VRServerStatus status = new VRServerStatus();
        status.deviceState = new VRDeviceState[DEVICES.length];
        for (int i = 0; i < DEVICES.length; i++) {
            String[] d = DEVICES[i];
            VRDeviceState state = new VRDeviceState();
            state.connected = true;
            state.config = new DeviceConfigure();
            state.config.id = i;
            state.config.name = d[0];
            state.config.common = new CommonConfigure();
            state.config.common.trackingSystemName = d[0];
            state.config.common.modelNumber = d[1];
            state.config.common.manufacturerName = d[3];
            state.config.common.firmwareVersion = d[4];
            state.config.common.hardwareRevision = d[5];
            if (d[2] != null) {
                state.config.controller = new ControllerConfigure();
                state.config.controller.renderModelName = d[2];
            }
            status.deviceState[i] = state;
        }
        return MessageNano.toByteArray(status);
    }
}
