/*
 * Parcelable enum of four states. A parcel holds one int, written from the ordinal and read back
 * by indexing values(), so the order of the constants is the wire format on both sides.
 */
package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lifecycle state of the current VR activity, as the overlay manager reports it to overlay
 * services (IVROverlayServiceManager.getVRActivityStatus).
 */
public enum VRActivityStatus implements Parcelable
{
  ON_UNKNOWN,
  ON_RESUME,
  ON_PAUSE,
  ON_DESTROYED;

  /**
   * Parcels carry the ordinal, as VREventType does.
   */
  public static final Parcelable.Creator<VRActivityStatus> CREATOR = new Parcelable.Creator<VRActivityStatus>()
  {
    public VRActivityStatus createFromParcel(Parcel in)
    {
      // An int outside 0..3 throws ArrayIndexOutOfBoundsException.
      return VRActivityStatus.values()[in.readInt()];
    }

    public VRActivityStatus[] newArray(int size)
    {
      return new VRActivityStatus[size];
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
