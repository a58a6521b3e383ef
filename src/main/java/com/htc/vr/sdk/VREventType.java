/*
 * Deprecated enum of event codes with lookups by code, Parcel support and a translation table. The
 * static block fills map from each constant's code and mNewEventType from a second set of codes to
 * constants. getNewEventType turns a key of that table into the constant's own code and passes any
 * other value through. Parcels carry the ordinal, not the code.
 */
package com.htc.vr.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public enum VREventType implements Parcelable
{
  None(0),
  DeviceConnected(100),
  DeviceDisconnected(101),
  DeviceStatusUpdate(102),
  IpdUpdate(105),
  DeviceSuspend(106),
  DeviceResume(107),

  ButtonPressed(200),
  ButtonUnpressed(201),
  TouchTapped(202),
  TouchUntapped(203),

  BatteryStatus_Update(30004),
  ChargeStatus_Update(30005),
  DeviceErrorStatus_Update(30006),
  BatteryTemperatureStatus_Update(30007),

  TouchpadSwipe_LeftToRight(30014),
  TouchpadSwipe_RightToLeft(30015),
  TouchpadSwipe_DownToUp(30016),
  TouchpadSwipe_UpToDown(30017);

  /**
   * Code to constant, filled in the static block, which runs after every constant exists.
   */
  private static Map<Integer, VREventType> map = new HashMap<Integer, VREventType>();
  private static Map<Integer, VREventType> mNewEventType = null;

  static
  {
    VREventType[] values = VREventType.values();
    for (VREventType statueEnum : values)
    {
      map.put(statueEnum.type, statueEnum);
    }
    // Maps new event type values to the deprecated event types
    mNewEventType = new HashMap<Integer, VREventType>();
    // Keys are 2000s and 3000s; the mapped constants carry 100s, 200s and 30000s.
    mNewEventType.put(2000, VREventType.DeviceConnected);
    mNewEventType.put(2001, VREventType.DeviceDisconnected);
    mNewEventType.put(2002, VREventType.DeviceStatusUpdate);
    mNewEventType.put(2005, VREventType.IpdUpdate);
    mNewEventType.put(2003, VREventType.DeviceSuspend);
    mNewEventType.put(2004, VREventType.DeviceResume);

    mNewEventType.put(3000, VREventType.ButtonPressed);
    mNewEventType.put(3001, VREventType.ButtonUnpressed);
    mNewEventType.put(3002, VREventType.TouchTapped);
    mNewEventType.put(3003, VREventType.TouchUntapped);

    mNewEventType.put(2007, VREventType.BatteryStatus_Update);
    mNewEventType.put(2008, VREventType.ChargeStatus_Update);
    mNewEventType.put(2009, VREventType.DeviceErrorStatus_Update);
    mNewEventType.put(2010, VREventType.BatteryTemperatureStatus_Update);

    mNewEventType.put(3004, VREventType.TouchpadSwipe_LeftToRight);
    mNewEventType.put(3005, VREventType.TouchpadSwipe_RightToLeft);
    mNewEventType.put(3006, VREventType.TouchpadSwipe_DownToUp);
    mNewEventType.put(3007, VREventType.TouchpadSwipe_UpToDown);
  }

  private final int type;

  private VREventType(int tindex)
  {
    this.type = tindex;
  }

  public int getValue()
  {
    return type;
  }

  public static VREventType intToEnum(int _type)
  {
    // Returns null for a code no constant has, e.g. 2000.
    return map.get(_type);
  }

  public static boolean contains(int _type)
  {
    return map.containsKey(_type);
  }

  public static final Parcelable.Creator<VREventType> CREATOR = new Parcelable.Creator<VREventType>()
  {
    public VREventType createFromParcel(Parcel in)
    {
      // Reads an ordinal: 7 is ButtonPressed. Reordering the constants changes what a stored value
      // means; an out-of-range value throws ArrayIndexOutOfBoundsException.
      return VREventType.values()[in.readInt()];
    }

    public VREventType[] newArray(int size)
    {
      return new VREventType[size];
    }
  };

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags)
  {
    // Writes the ordinal, so ButtonPressed writes 7 although getValue gives 200.
    out.writeInt(ordinal());
  }

  public static int getNewEventType(int old_type) {
    // Example: 2000 gives 100 and 3004 gives 30014; 100 is not a key and comes back as 100.
    return mNewEventType.containsKey(old_type) ? mNewEventType.get(old_type).type : old_type;
  }
}
