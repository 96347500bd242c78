/*
 * Parcelable that carries no data. writeToParcel writes nothing and the creator returns a fresh
 * empty instance, so a parcel round trip preserves only the type.
 */
package com.mivorio.dev672710.app690303;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * The private constructor leaves CREATOR as the only way to make instances.
     */
    private AudioItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
