/*
 * Lists network kinds, each with an integer code and a display name. Cellular radio technologies
 * reuse the TelephonyManager codes, while no network and the non-cellular kinds take negative
 * codes of their own. Codes map back through valueOf, and isRadioNetwork tells cellular kinds
 * apart by code.
 */
package com.calvimex.common.net;

public enum NetworkType
{
    NONE(-1, "No Network"),

    //
    // Radio access technology (RAT) encoding based on codes defined
    // in the {@link android.telephony.TelephonyManager} class.
    //
    UNKNOWN(android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN, "UNKNOWN"),
    GPRS(android.telephony.TelephonyManager.NETWORK_TYPE_GPRS, "GPRS"),
    EDGE(android.telephony.TelephonyManager.NETWORK_TYPE_EDGE, "EDGE"),
    /**
     * The display name differs from the constant: toString gives "WCDMA", while the built-in
     * valueOf(String) still expects "UMTS".
     */
    UMTS(android.telephony.TelephonyManager.NETWORK_TYPE_UMTS, "WCDMA"),
    CDMA(android.telephony.TelephonyManager.NETWORK_TYPE_CDMA, "CDMA"),
    EVDO_0(android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0, "CDMAEVDOREV0"),
    EVDO_A(android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A, "CDMAEVDOREVA"),
    EVDO_B(android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B, "CDMAEVDOREVB"),
    RTT(android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT, "1XRTT"),
    HSDPA(android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA"),
    HSUPA(android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA"),
    HSPA(android.telephony.TelephonyManager.NETWORK_TYPE_HSPA, "HSPA"),
    HSPAP(android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP, "HSPAP"),
    IDEN(android.telephony.TelephonyManager.NETWORK_TYPE_IDEN, "IDEN"),
    LTE(android.telephony.TelephonyManager.NETWORK_TYPE_LTE, "LTE"),
    EHRPD(android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD, "EHRPD"),


    /**
     * Negative codes stay clear of the non-negative telephony codes, so valueOf(int) cannot
     * confuse the two groups.
     */
    WIFI(-2, "wifi"),
    BLUETOOTH(-3, "bluetooth"),
    ETHERNET(-4, "ethernet"),
    CELL(-5, "cell"),
    WIMAX(-6, "wimax");

    public final int code;
    public final String name;

    private NetworkType(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    public static NetworkType valueOf(int code)
    {
        return valueOf(code, null);
    }

    /**
     * Searches in declaration order; when no constant has the code it returns the default, which
     * is null in the one-argument form.
     */
    public static NetworkType valueOf(int code, NetworkType defaultValue)
    {
        for (NetworkType t : NetworkType.values())
        {
            if (t.code == code)
            {
                return t;
            }
        }

        return defaultValue;
    }

    public boolean isRadioNetwork()
    {
        // Every telephony-coded constant, UNKNOWN included, counts as radio, as does CELL at -5;
        // NONE, WIFI, BLUETOOTH, ETHERNET and WIMAX do not.
        return (code >= 0 || code == NetworkType.CELL.code);
    }

    public String toString()
    {
        return this.name;
    }
}
