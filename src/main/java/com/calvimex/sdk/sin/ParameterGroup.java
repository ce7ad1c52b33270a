package com.calvimex.sdk.sin;

/**
 * Keys are the prefixes of stored keys. ANALYTICS maps to "monitor" and CALVIMEX maps to "dpr".
 */
public enum ParameterGroup {
    NETWORK("network"),
    ANALYTICS("monitor"),
    CALVIMEX("dpr"),
    CLIENT("client"),
    GENERAL("general");

    public final String key;

    ParameterGroup(String key) {
        this.key = key;
    }

    /**
     * Matches the group key ignoring case, not the constant name.
     */
    public static ParameterGroup valueOf(String key, ParameterGroup defaultValue) {
        for (ParameterGroup entry : values()) {
            if (entry.key.equalsIgnoreCase(key)) {
                return entry;
            }
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return this.key;
    }
}
