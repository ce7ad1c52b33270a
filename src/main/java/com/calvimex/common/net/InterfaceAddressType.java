package com.calvimex.common.net;

/**
 * The address type that a network interface has been configured with.
 */
public enum InterfaceAddressType
{
    /**
     * The network interface does not have an assigned type.
     */
    UNKNOWN(-1, "Unknown"),

    /**
     * The interface has a permanent MAC address.
     */
    PERMANENT(0, "Permanent"),

    /**
     * Interface has a randomly generated MAC address.
     */
    RANDOM(1,  "Random"),

    /**
     * Interface has a copied MAC device address.
     */
    CLONED(2,"Cloned"),

    /**
     * Interface has a MAC device address set via software.
     */
    ASSIGNED(3, "Assigned");

    /**
     * The value representing this address type.
     */
    public final int code;

    /**
     * The textual representation of the address type.
     */
    public final String name;

    InterfaceAddressType(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    /**
     * Return the address type associated with the numerical value.
     * @param code The address type value.
     * @return Returns the corresponding type if one was found,
     * otherwise <code>null</code> is returned.
     */
    public static InterfaceAddressType valueOf(int code)
    {
        // Returns null, not UNKNOWN, for an unlisted code.
        return InterfaceAddressType.valueOf(code, null);
    }

    /**
     * Return the address type associated with the numerical value.
     * @param code The address type value.
     * @param defaultValue The value to return if no address type was found.
     * @return Returns the corresponding type if one was found,
     * otherwise the default value is returned.
     */
    public static InterfaceAddressType valueOf(int code, InterfaceAddressType defaultValue)
    {
        // Linear search by code; e.g. 3 gives ASSIGNED and 4 gives defaultValue.
        for (InterfaceAddressType entry : InterfaceAddressType.values())
        {
            if (entry.code == code)
            {
                return entry;
            }
        }

        return defaultValue;
    }

    /**
     * Returns the display name, e.g. "Random", not the constant name RANDOM.
     */
    public String toString()
    {
        return this.name;
    }
}
