/*
 * Sends log entries to the Android platform log and keeps per-tag levels in system properties
 * named log.tag.<tag>. getLogLevel reads a tag's property back and falls back to a default level
 * held in the instance. isLoggable asks the platform only about DEBUG and VERBOSE and accepts
 * every other level.
 */
package com.calvimex.common.logging;

import com.calvimex.common.util.AndroidUtil;

/**
 * This log handler writes to the operating system log.
 */
public class AndroidLogHandler implements ILogHandler
{

    /**
     * Prefix of the per-tag property; the tag "Net" maps to log.tag.Net.
     */
    private static final String LOG_TAG_PREFIX = "log.tag.";

    /**
     * Returned by getLogLevel only when a tag's property is unset or unrecognised; isLoggable and
     * log never read it.
     */
    private LogLevel defaultLevel = LogLevel.VERBOSE;

    @Override
    public LogLevel getDefaultLevel()
    {
        return defaultLevel;
    }

    @Override
    public void setDefaultLevel(LogLevel level)
    {
        defaultLevel = level;
    }

    @Override
    public void setLogLevel(String tag, LogLevel level)
    {
        // Stores the level's name, such as DEBUG, which is the text LogLevel.valueOf(String,
        // LogLevel) matches when getLogLevel reads it back.
        AndroidUtil.setSystemProperty(LOG_TAG_PREFIX + tag, level.name);
    }

    @Override
    public LogLevel getLogLevel(String tag)
    {
        // A tag whose property is unset or matches no level gets the default level.
        return LogLevel.valueOf(AndroidUtil.getSystemProperty(LOG_TAG_PREFIX + tag), defaultLevel);
    }

    @Override
    public boolean isLoggable(String tag, LogLevel level)
    {
        // INFO, WARN and ERROR fall through to return true, so only DEBUG and VERBOSE can be
        // filtered out by the platform.
        switch (level)
        {
            case DEBUG:
            {
                return android.util.Log.isLoggable(tag, android.util.Log.DEBUG);
            }

            case VERBOSE:
            {
                return android.util.Log.isLoggable(tag, android.util.Log.VERBOSE);
            }
        }

        return true;
    }

    @Override
    public void log(LogLevel level, String tag, String message, Throwable error)
    {
        // Each LogLevel maps to the platform method of the same severity; the three-argument form
        // is used only when an error is attached, so its stack trace is written with the message.
        switch (level)
        {
            case DEBUG:
            {
                if (error == null)
                {
                    android.util.Log.d(tag, message);
                }
                else
                {
                    android.util.Log.d(tag, message, error);
                }
                break;
            }

            case VERBOSE:
            {
                if (error == null)
                {
                    android.util.Log.v(tag, message);
                }
                else
                {
                    android.util.Log.v(tag, message, error);
                }
                break;
            }
            case INFO:
            {
                if (error == null)
                {
                    android.util.Log.i(tag, message);
                }
                else
                {
                    android.util.Log.i(tag, message, error);
                }
                break;
            }
            case WARN:
            {
                if (error == null)
                {
                    android.util.Log.w(tag, message);
                }
                else
                {
                    android.util.Log.w(tag, message, error);
                }
                break;
            }
            case ERROR:
            {
                if (error == null)
                {
                    android.util.Log.e(tag, message);
                }
                else
                {
                    android.util.Log.e(tag, message, error);
                }
                break;
            }
        }
    }
}
