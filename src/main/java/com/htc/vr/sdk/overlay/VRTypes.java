/*
 * Three static helpers that work on plain ints. One is an event type lookup table filled once at
 * class load. The other two are wrappers that convert input id ints to VRInputId and back around
 * VRInputId's own flag checks. No state is held beyond the table, which is only read after
 * loading.
 */
package com.htc.vr.sdk.overlay;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Int-coded forms of the {@link VREventType} and {@link VRInputId} helpers, for the int button
 * path of the overlays (event types 3000 / 3001, input ids as their values).
 */
public class VRTypes {
    /**
     * Maps the deprecated event type values to the new ones, the reverse of
     * VREventType.getNewEventType().
     */
    private static Map<Integer, Integer> mNewEventType = new HashMap<Integer, Integer>();

    static
    {
        // Keys are the deprecated values read from VREventType and values are the new codes.
        // Device and status events map to 2000 to 2010, with 2006 not used. Button, touch and
        // swipe events map to 3000 to 3007.
        mNewEventType.put(VREventType.DeviceConnected.getValue(), 2000);
        mNewEventType.put(VREventType.DeviceDisconnected.getValue(), 2001);
        mNewEventType.put(VREventType.DeviceStatusUpdate.getValue(), 2002);
        mNewEventType.put(VREventType.IpdUpdate.getValue(), 2005);
        mNewEventType.put(VREventType.DeviceSuspend.getValue(), 2003);
        mNewEventType.put(VREventType.DeviceResume.getValue(), 2004);

        mNewEventType.put(VREventType.ButtonPressed.getValue(), 3000);
        mNewEventType.put(VREventType.ButtonUnpressed.getValue(), 3001);
        mNewEventType.put(VREventType.TouchTapped.getValue(), 3002);
        mNewEventType.put(VREventType.TouchUntapped.getValue(), 3003);

        mNewEventType.put(VREventType.BatteryStatus_Update.getValue(), 2007);
        mNewEventType.put(VREventType.ChargeStatus_Update.getValue(), 2008);
        mNewEventType.put(VREventType.DeviceErrorStatus_Update.getValue(), 2009);
        mNewEventType.put(VREventType.BatteryTemperatureStatus_Update.getValue(), 2010);

        mNewEventType.put(VREventType.TouchpadSwipe_LeftToRight.getValue(), 3004);
        mNewEventType.put(VREventType.TouchpadSwipe_RightToLeft.getValue(), 3005);
        mNewEventType.put(VREventType.TouchpadSwipe_DownToUp.getValue(), 3006);
        mNewEventType.put(VREventType.TouchpadSwipe_UpToDown.getValue(), 3007);
    }

    /**
     * Example: 201 (ButtonUnpressed) gives 3001. A value that is not mapped comes back unchanged.
     */
    public static int getNewEventType(int old_type) {
        // Checking containsKey first keeps an unmapped value from reaching get, whose null would
        // fail when unboxed to int.
        return mNewEventType.containsKey(old_type) ? mNewEventType.get(old_type) : old_type;
    }

    /**
     * True when the flag of the input id is set in inputsFlag, as VRInputId.containInputIdFlag.
     * An id that VRInputId does not know has no flag.
     */
    public static boolean containInputIdFlag(int inputsFlag, int inputId) {
        // The contains check short-circuits, so intToEnum only ever gets an id VRInputId knows,
        // and an unknown id yields false.
        return VRInputId.contains(inputId) &&
                VRInputId.containInputIdFlag(inputsFlag, VRInputId.intToEnum(inputId));
    }

    /**
     * The input id values whose flags are set, in the order of VRInputId.getInputIdsFromFlags.
     * Example: 0x21 gives [1, 17].
     */
    public static List<Integer> getInputIdsFromFlags(int inputsFlag) {
        // A new list on each call, empty when VRInputId reports no ids.
        List<Integer> list = new ArrayList<Integer>();
        for (VRInputId inputId : VRInputId.getInputIdsFromFlags(inputsFlag)) {
            // getValue turns each enum back into its int id, so the list holds the same ids in the
            // same order.
            list.add(inputId.getValue());
        }
        return list;
    }
}
