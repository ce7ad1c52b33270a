/*
 * Lists the three routing modes, each with a fixed int code and a display text. A mode is
 * parcelled as its code alone and read back through valueOf(int).
 */
package com.calvimex.sdk.acceleration;

import android.os.Parcel;
import android.os.Parcelable;

public enum CalvimexRoutingType implements Parcelable {
    ROUTE_ALL(0, "Route all traffic via DPR"),
    ROUTE_ONLY(1, "Route only following traffic via DPR"),
    EXCLUDE_ROUTES(2, "Exclude following traffic via DPR");

    public final int code;
    public final String name;

    CalvimexRoutingType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Returns null when no constant has the code, so createFromParcel yields null for an unknown
     * code.
     */
    public static CalvimexRoutingType valueOf(int code) {
        return valueOf(code, null);
    }

    /**
     * Returns the enum constant of this type whose code matches {@code code}. Returns
     * {@code defaultValue} if no such constant exists.
     */
    public static CalvimexRoutingType valueOf(int code, CalvimexRoutingType defaultValue) {
        for (CalvimexRoutingType entry : CalvimexRoutingType.values()) {
            if (entry.code == code) {
                return entry;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the display text, not the constant name. Use name() to get a value that
     * Enum.valueOf(String) accepts.
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CalvimexRoutingType> CREATOR =
            new Parcelable.Creator<CalvimexRoutingType>() {

                @Override
                public CalvimexRoutingType[] newArray(int size) {
                    return new CalvimexRoutingType[size];
                }

                @Override
                public CalvimexRoutingType createFromParcel(Parcel source) {
                    return CalvimexRoutingType.valueOf(source.readInt());
                }
            };

    /**
     * Writes only the code, which must stay in step with createFromParcel's readInt.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
    }
}
