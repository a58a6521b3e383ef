/*
 * Stand-in for the input-mapping plugin of the VR server's plugin dex (InputMapperPlugin). It keeps
 * the attached device of each type and the inputs the app requested for that type, and whenever
 * either changes it hands the listener a table from each requested input the device has (as the
 * device reports it: capability and axis type) to the input the app requested.
 */
package stubs.core;

import android.content.Context;
import android.os.IBinder;

import com.htc.vr.core.DeviceInformation;
import com.htc.vr.core.InputAttribute;
import com.htc.vr.core.plugin.IInputMapper;

import java.util.HashMap;
import java.util.Map;

public class InputMapperPlugin implements IInputMapper {
    private final Map<Integer, DeviceInformation> mDevices = new HashMap<>();
    private final Map<Integer, InputAttribute[]> mRequests = new HashMap<>();
    private Listener mListener;

    @Override
    public void init(Context context, Listener listener, IBinder binder) {
        mListener = listener;
    }

    @Override
    public void onDeviceTypeChanged(DeviceInformation[] devices) {
        mDevices.clear();
        for (DeviceInformation device : devices) {
            add(device);
        }
    }

    @Override
    public void add(DeviceInformation device) {
        mDevices.put(device.getType(), device);
        update(device.getType());
    }

    @Override
    public void remove(DeviceInformation device) {
        mDevices.remove(device.getType());
    }

    @Override
    public void setInputRequest(int type, InputAttribute[] input) {
        mRequests.put(type, input);
        update(type);
    }

    private void update(int type) {
        DeviceInformation device = mDevices.get(type);
        InputAttribute[] request = mRequests.get(type);
        if (device == null || request == null) {
            return;
        }
        HashMap<InputAttribute, InputAttribute> table = new HashMap<>();
        for (InputAttribute input : request) {
            int capability = device.getCapability(input.getId());
            if (capability != 0) {
                Integer axisType = device.getAxisType().get(input.getId());
                table.put(new InputAttribute(input.getId(), capability, axisType == null ? 0 : axisType), input);
            }
        }
        mListener.onChange(type, table);
    }
}
