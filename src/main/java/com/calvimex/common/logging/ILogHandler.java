/*
 * Contract for a log destination: per-tag and default levels, a filter check made before each
 * entry, and the call that writes an already formatted entry.
 */
package com.calvimex.common.logging;

/**
 * Handles redirecting log data to an output stream
 */
public interface ILogHandler
{
    public void setLogLevel(String tag, LogLevel level);
    public LogLevel getLogLevel(String tag);

    public LogLevel getDefaultLevel();
    public void setDefaultLevel(LogLevel level);

    public boolean isLoggable(String tag, LogLevel level);

    public void log(LogLevel level, String tag, String message, Throwable throwable);
}
