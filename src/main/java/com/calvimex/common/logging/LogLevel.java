package com.calvimex.common.logging;

/**
 * The Level class defines a set of standard logging levels that can be used to control logging output.
 * The logging Level objects are ordered and are specified by ordered integers.
 */
public enum LogLevel {

    /**
     * The VERBOSE level indicates a highly detailed tracing message.
     */
    VERBOSE(2, "VERBOSE"),
    /**
     * The DEBUG level indicates a message that is useful for debugging purposes.
     */
    DEBUG(3, "DEBUG"),
    /**
     * The INFO level indicates an informational message.
     */
    INFO(4, "INFO"),
    /**
     * The WARN level indicates an issue that needs attention, but does not prevent the service from functioning.
     */
    WARN(5, "WARN"),
    /**
     * The ERROR level indicates an issue that is preventing the service from functioning.
     */
    ERROR(6, "ERROR");

    /**
     * The logging level value.
     */
    public final int code;
    /**
     * The textual representation of the logging level.
     */
    public final String name;

    LogLevel(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    /**
     * Returns null, not a default level, when no level has this code, e.g. 1 or 7.
     */
    public static LogLevel valueOf(int code)
    {
        return LogLevel.valueOf(code, null);
    }

    /**
     * Linear search by numeric code; e.g. 4 gives INFO and 9 gives defaultValue.
     */
    public static LogLevel valueOf(int code, LogLevel defaultValue)
    {
        for (LogLevel entry : LogLevel.values())
        {
            if (entry.code == code)
            {
                return entry;
            }
        }

        return defaultValue;
    }

    /**
     * Exact, case-sensitive match on the display name: "WARN" gives WARN, but "warn" or null gives
     * defaultValue.
     */
    public static LogLevel valueOf(String name, LogLevel defaultValue)
    {
        for (LogLevel entry : LogLevel.values())
        {
            if (entry.name.equals(name))
            {
                return entry;
            }
        }

        return defaultValue;
    }

    /**
     * Returns the display name, which AndroidLogHandler writes as the property value.
     */
    public String toString()
    {
        return this.name;
    }
};
