/*
 * Converts between native mode numbers and constants through a map built once at class load, and
 * lets a mode be parcelled.
 */
package com.htc.vr.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Interaction mode of the VR client, returned to the server by IVRClient_api1.getInteractionMode.
 * The values are the native ones (1 system default, 2 gaze, 3 controller).
 */
public enum InteractionMode implements Parcelable
{
  SystemDefault(1),
  Gaze(2),
  Controller(3);

  /**
   * Keyed by mode, so each constant's number must be unique; a duplicate would make the later
   * constant replace the earlier one.
   */
  private static Map<Integer, InteractionMode> map = new HashMap<Integer, InteractionMode>();

  static
  {
    InteractionMode[] values = InteractionMode.values();
    for (InteractionMode modeEnum : values)
    {
      map.put(modeEnum.mode, modeEnum);
    }
  }

  private final int mode;

  private InteractionMode(int mode)
  {
    this.mode = mode;
  }

  /**
   * Returns null for an unknown value.
   */
  public static InteractionMode intToEnum(int _mode)
  {
    return map.get(_mode);
  }

  /**
   * Parcels carry the ordinal, as VREventType does.
   */
  public static final Parcelable.Creator<InteractionMode> CREATOR = new Parcelable.Creator<InteractionMode>()
  {
    public InteractionMode createFromParcel(Parcel in)
    {
      // Gaze, mode 2, travels as ordinal 1, so reordering the constants changes what a parcel
      // means. A value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
      return InteractionMode.values()[in.readInt()];
    }

    public InteractionMode[] newArray(int size)
    {
      return new InteractionMode[size];
    }
  };

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags)
  {
    out.writeInt(ordinal());
  }
}
