/*
 * Passes each log call to a shared list of handlers, which starts with an Android handler
 * registered when the class loads. Calls with a null or empty message are dropped. Otherwise every
 * handler whose isLoggable accepts the tag and level receives the entry. The message is formatted
 * and the tag decorated once, for the first accepting handler, and the same text goes to the rest.
 */
package com.calvimex.common.logging;

import java.util.ArrayList;

/**
 * The Log class offers support for several log levels: Verbose, Debug, Info, Warning, Error.
 * Each log message is passed to every registered log handler that accepts the tag and level.
 */
public class Log
{
    /**
     * Shared by every caller; duplicates are kept, so a handler added twice writes each entry
     * twice.
     */
    private static final ArrayList<ILogHandler> handlers = new ArrayList<ILogHandler>();

    static
    {
        Log.addLogHandler(new AndroidLogHandler());
    }

    public static void addLogHandler(ILogHandler handler)
    {
        handlers.add(handler);
    }

    public static void removeHandler(ILogHandler handler)
    {
        // Removes the first matching entry, compared with equals; a handler that was never added
        // leaves the list unchanged.
        handlers.remove(handler);
    }

    private Log()
    {

    }

    public static boolean isLoggable(String tag, LogLevel level)
    {
        for (ILogHandler handler : handlers)
        {
            if (handler.isLoggable(tag, level))
            {
                return true;
            }
        }

        return false;
    }

    private static String addMethodName(String tag)
    {
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        // addMethodName -> log -> info -> caller
        if(stackTraceElements.length > 5)
        {
            // If that frame is a method named connect, a tag "Net" becomes "Net:connect"; a stack
            // of five or fewer frames leaves the tag unchanged.
            tag += ":" + stackTraceElements[5].getMethodName();
        }

        return tag;
    }

    private static void log(LogLevel level, String tag, String message, Throwable throwable, Object... args)
    {
        if(message == null || message.length() == 0)
        {
            return;
        }

        // Both stay null until a handler accepts, so nothing is formatted and no stack trace is
        // taken when no handler wants the entry.
        String formattedMessage = null;
        String formattedTag = null;
        for (ILogHandler handler : handlers)
        {
            // Filtering uses the plain tag, even though the written entry may carry a method-name
            // suffix.
            if (handler.isLoggable(tag, level))
            {
                if (formattedMessage == null)
                {
                    // With no arguments the message never goes through String.format, so a literal
                    // % needs no escaping then.
                    if (args.length > 0)
                    {
                        formattedMessage = String.format(message, args);
                    }
                    else
                    {
                        formattedMessage = message;
                    }

                    // INFO keeps the plain tag; all other levels append the caller's method name.
                    formattedTag = (level == LogLevel.INFO)
                            ? tag
                            : Log.addMethodName(tag);
                }

                handler.log(level, formattedTag, formattedMessage, throwable);
            }
        }
    }

    /**
     * Output an INFORMATION log message to the application's log.
     * @param message The message of the log entry.
     */
    public static void info(String tag, String message, Object... args)
    {
        Log.log(LogLevel.INFO, tag, message, null, args);
    }

    public static void warning(String tag, String message, Object... args)
    {
        Log.log(LogLevel.WARN, tag, message, null, args);
    }

    public static void warning(String tag, String message, Throwable throwable, Object... args)
    {
        Log.log(LogLevel.WARN, tag, message, throwable, args);
    }

    public static void error(String tag, String message, Object... args)
    {
        Log.log(LogLevel.ERROR, tag, message, null, args);
    }

    public static void error(String tag, String message, Throwable throwable, Object... args)
    {
        Log.log(LogLevel.ERROR, tag, message, throwable, args);
    }

    public static void debug(String tag, String message, Object... args)
    {
        Log.log(LogLevel.DEBUG, tag, message, null, args);
    }

    public static void debug(String tag, String message, Throwable throwable, Object... args)
    {
        Log.log(LogLevel.DEBUG, tag, message, throwable, args);
    }

    public static void verbose(String tag, String message, Object... args)
    {
        Log.log(LogLevel.VERBOSE, tag, message, null, args);
    }

    public static void verbose(String tag, String message, Throwable throwable, Object... args)
    {
        Log.log(LogLevel.VERBOSE, tag, message, throwable, args);
    }
}
