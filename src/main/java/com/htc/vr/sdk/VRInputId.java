/*
 * Deprecated enum of input ids with a code per constant, a code lookup, Parcel support by ordinal
 * and a bit flag per input. getInputIdFlag maps a constant to its bit, containInputIdFlag tests it
 * against a mask, and getInputIdsFromFlags decodes a mask into a list in fixed order. System has
 * no bit of its own and takes DefaultFlag, and the decoder never lists it.
 */
package com.htc.vr.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public enum VRInputId implements Parcelable {
    System(0),
    Menu(1),
    Grip(2),
    VRInputId_Volume_Up(7),
    VRInputId_Volume_Down(8),
    Digital_Trigger(9),
    Touchpad(16),
    Trigger(17);

    /**
     * One bit per input; the seven bits 0x01 to 0x40 cover all inputs except System.
     */
    public static final int MenuFlag                = 0x00000001;
    public static final int GripFlag                = 0x00000002;
    public static final int VRInputId_Volume_UpFlag  = 0x00000004;
    public static final int VRInputId_Volume_DownFlag  = 0x00000008;
    public static final int TouchpadFlag            = 0x00000010;
    public static final int TriggerFlag             = 0x00000020;
    public static final int DigitalTriggerFlag      = 0x00000040;

    /**
     * 0x70 is the Touchpad, Trigger and DigitalTrigger bits together; MaxFlag 0x7F is all seven
     * bits.
     */
    public static final int DefaultFlag    = 0x00000070;
    public static final int MaxFlag        = 0x7F;

    private static final String TAG = "VRInputId";
    /**
     * Code to constant, built once in the static block below.
     */
    private static Map<Integer, VRInputId> map = new HashMap<Integer, VRInputId>();
    static {
        VRInputId[] values = VRInputId.values();
        for (VRInputId statueEnum : values) {
            map.put(statueEnum.id, statueEnum);            
        }
    }
    
    private final int id;
    
    private VRInputId (int id) {
        this.id = id;    
    }
    
    public int getValue() {
        return id;    
    }
    
    /**
     * Null for codes no constant has, e.g. 3.
     */
    public static VRInputId intToEnum(int id) {
        return map.get(id);    
    }
    
    public static boolean contains(int id) {
        return map.containsKey(id);    
    }

    public static final Parcelable.Creator<VRInputId> CREATOR = new Parcelable.Creator<VRInputId> () {
        @Override
        public VRInputId createFromParcel(Parcel source) {
            // Reads an ordinal, e.g. 6 is Touchpad; an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            return VRInputId.values()[source.readInt()];
        }

        @Override
        public VRInputId[] newArray(int size) {
            return new VRInputId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, so Trigger writes 7 although its code is 17.
        dest.writeInt(ordinal());
    }

    public static int getInputIdFlag(VRInputId inputId)
    {
        int inputIdFlag = 0;
        // A null inputId throws NullPointerException from this switch.
        switch (inputId) {
            case Menu:
                inputIdFlag = MenuFlag;
                break;
            case Grip:
                inputIdFlag = GripFlag;
                break;
            case VRInputId_Volume_Up:
                inputIdFlag = VRInputId_Volume_UpFlag;
                break;
            case VRInputId_Volume_Down:
                inputIdFlag = VRInputId_Volume_DownFlag;
                break;
            case Touchpad:
                inputIdFlag = TouchpadFlag;
                break;
            case Trigger:
                inputIdFlag = TriggerFlag;
                break;
            case Digital_Trigger:
                inputIdFlag = DigitalTriggerFlag;
                break;
            default:
                // Only System reaches here, getting 0x70.
                inputIdFlag = DefaultFlag;
        }
        return inputIdFlag;
    }

    public static boolean containInputIdFlag(int inputsFlag, VRInputId inputId)
    {
        int inputIdFlag = getInputIdFlag(inputId);
        // True when any bit overlaps, e.g. mask 0x10 with System gives 0x70 & 0x10, which is
        // nonzero, so true.
        return (inputIdFlag & inputsFlag) != 0;
    }

    public static List<VRInputId> getInputIdsFromFlags(int inputsFlag)
    {
        // Order is fixed, not the mask's bit order; e.g. 0x13 gives Menu, Grip, Touchpad, and 0
        // gives an empty list.
        List<VRInputId> list = new ArrayList<VRInputId>();
        if(containInputIdFlag(inputsFlag, Menu)) {
            list.add(Menu);
        }
        if(containInputIdFlag(inputsFlag, Grip)) {
            list.add(Grip);
        }
        if(containInputIdFlag(inputsFlag, VRInputId_Volume_Up)) {
            list.add(VRInputId_Volume_Up);
        }
        if(containInputIdFlag(inputsFlag, VRInputId_Volume_Down)) {
            list.add(VRInputId_Volume_Down);
        }
        if(containInputIdFlag(inputsFlag, Touchpad)) {
            list.add(Touchpad);
        }
        if(containInputIdFlag(inputsFlag, Trigger)) {
            list.add(Trigger);
        }
        if(containInputIdFlag(inputsFlag, Digital_Trigger)) {
            list.add(Digital_Trigger);
        }
        return list;
    }
}
