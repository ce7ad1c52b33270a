/*
 * Names the states the acceleration client can report, each tied to an integer code, a display
 * label and a flag saying whether the state is reported as an error. A state crosses a binder call
 * as its int code alone and maps back through a linear search in valueOf. The three static
 * predicates sort states into connected, disconnected and failure sets, which the service uses to
 * pick the start, end and failure events it sends.
 */
package com.calvimex.sdk.acceleration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the Calvimex acceleration client.
 */
public enum AccelerationState implements Parcelable
{
    /**
     * Codes run from -1 to 16 with no repeats, so valueOf finds at most one match; a new state
     * needs an unused code.
     */
    UNKNOWN(-1, "Unknown State", true),
    STOPPED(0, "Stopped", true),
    RESOLVING(1, "Resolving", false),
    DNS_ERROR(2, "DNS Error", true),
    CONNECTING(3, "Connecting", false),
    CONNECTED(4, "Connected", false),
    ACCEPTING_NONDPR(5, "Accepting non-DPR", false),
    CONNECT_FAIL_NO_RESPONSE(6, "No response", true),
    CONNECT_FAIL_CANT_SEND_REQUEST(7, "Cannot send request", true),
    REJECTED(8, "Rejected", true),
    REJECTED_NOT_ENOUGH_RESOURCE(9, "Rejected: not enought resource", true),
    REJECTED_WRONG_VERSION(10, "Rejected: wrong version", true),
    CLOSED(11, "Closed", false),
    CLOSING(12, "Closing", false),
    CLOSED_WITH_ERROR(13, "Closed with error", true),
    DPR_PORT_BIND_FAILED(14, "DPR port bind failed", true),
    NON_DPR_PORT_BIND_FAILED(15, "Non DPR port bind failed", true),
    PROXY_PORT_ACCEPT_EXITED(16, "proxy port accept exited", false),
    ;

    /**
     * This code is the only value written to a Parcel, so both sides of a binder call must agree
     * on it.
     */
    final int code;
    final String name;
    public final boolean reportErrorCode;

    AccelerationState(int code, String name, boolean reportError)
    {
        this.code = code;
        this.name = name;
        this.reportErrorCode = reportError;
    }

    public static AccelerationState valueOf(int code)
    {
        // Returns null, not UNKNOWN, for a code with no entry: valueOf(4) gives CONNECTED,
        // valueOf(99) gives null.
        return valueOf(code, null);
    }

    public static AccelerationState valueOf(int code, AccelerationState defaultValue)
    {
        for (AccelerationState entry : values())
        {
            if (entry.code == code)
            {
                return entry;
            }
        }

        return defaultValue;
    }

    @Override
    public String toString()
    {
        // Gives the display label, so CONNECTED prints as "Connected", while name() still returns
        // the constant's name.
        return name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(code);
    }

    public boolean getReportErrorCode() {
        return reportErrorCode;
    }


    public static final Parcelable.Creator<AccelerationState> CREATOR = new Parcelable.Creator<AccelerationState>() {

        @Override
        public AccelerationState[] newArray(int size) {
            return new AccelerationState[size];
        }

        @Override
        public AccelerationState createFromParcel(Parcel source)
        {
            // An unrecognised code read here yields null, because the one-argument valueOf has no
            // default.
            return AccelerationState.valueOf(source.readInt());
        }
    };

    public static boolean isConnectedState(AccelerationState state) {
        return state == CONNECTED;
    }

    public static boolean isDisconnectedState(AccelerationState state) {
        // CLOSING counts as disconnected, so the service reports the acceleration end as soon as
        // closing begins.
        return state == CLOSED || state == CLOSED_WITH_ERROR || state == CLOSING;
    };

    public static boolean isFailureState(AccelerationState state) {
        return state == CONNECT_FAIL_CANT_SEND_REQUEST
            || state == CONNECT_FAIL_NO_RESPONSE
            || state == DNS_ERROR
            || state == DPR_PORT_BIND_FAILED
            || state == PROXY_PORT_ACCEPT_EXITED
            || state == REJECTED
            || state == REJECTED_NOT_ENOUGH_RESOURCE
            || state == REJECTED_WRONG_VERSION;
    }
}
