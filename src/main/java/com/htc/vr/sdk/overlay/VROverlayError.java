/*
 * Enum pairing each result with an int code. A static map built once from values() turns a code
 * back into its constant, and hasErrors is true for every constant but None. Example:
 * intToEnumType(8) gives ServerBusy, and intToEnumType(9) gives null.
 */
package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of an overlay call. None (0) is the native success code; the native overlay calls
 * return these values, which intToEnumType turns back into the constant.
 */
public enum VROverlayError implements Parcelable
{
  None(0),
  OverlayUnavailable(1),
  InvalidView(2),
  RequestFailed(3),
  InvalidParameter(4),
  DeadObjectException(5),
  RemoteException(6),
  OnLowMemory(7),
  ServerBusy(8);

  private static Map<Integer, VROverlayError> map = new HashMap<Integer, VROverlayError>();

  static
  {
    // The static block runs after the constants are built, so every code is in the map before
    // intToEnumType can be called.
    VROverlayError[] values = VROverlayError.values();
    for (VROverlayError errorEnum : values)
    {
      map.put(errorEnum.error, errorEnum);
    }
  }

  private final int error;

  private VROverlayError(int error)
  {
    this.error = error;
  }

  public int getValue()
  {
    return error;
  }

  /**
   * Returns null for an unknown value.
   */
  public static VROverlayError intToEnumType(int _error)
  {
    return map.get(_error);
  }

  public boolean hasErrors()
  {
    return this != None;
  }

  /**
   * Parcels carry the ordinal, as VREventType does.
   */
  public static final Parcelable.Creator<VROverlayError> CREATOR = new Parcelable.Creator<VROverlayError>()
  {
    public VROverlayError createFromParcel(Parcel in)
    {
      // The codes here equal the ordinals 0..8, so the parcelled int matches getValue(). An int
      // outside 0..8 throws ArrayIndexOutOfBoundsException.
      return VROverlayError.values()[in.readInt()];
    }

    public VROverlayError[] newArray(int size)
    {
      return new VROverlayError[size];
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
