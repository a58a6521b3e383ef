/*
 * Parcelable pair of strings that can cross process boundaries. writeToParcel writes packageName
 * then serviceName, and the Parcel constructor reads them back in that order, so the two must
 * change together.
 */
package com.htc.vr.ime.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IME service known to the IME manager: its package and service class name.
 */
public class IMEServiceItem implements Parcelable {
    public String packageName;
    public String serviceName;

    public IMEServiceItem(String packageName, String serviceName) {
        this.packageName = packageName;
        this.serviceName = serviceName;
    }

    /**
     * Called only through CREATOR when unparceling; its reads must mirror writeToParcel's order.
     */
    protected IMEServiceItem(Parcel in) {
        packageName = in.readString();
        serviceName = in.readString();
    }

    public static final Creator<IMEServiceItem> CREATOR = new Creator<IMEServiceItem>() {
        @Override
        public IMEServiceItem createFromParcel(Parcel in) {
            return new IMEServiceItem(in);
        }

        @Override
        public IMEServiceItem[] newArray(int size) {
            return new IMEServiceItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(serviceName);
    }
}
