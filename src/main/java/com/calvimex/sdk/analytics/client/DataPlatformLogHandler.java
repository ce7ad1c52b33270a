/*
 * Forwards ERROR, WARN and INFO log records to the analytics client as log events, attaching the
 * tag and, when a throwable is given, an error metric built from messages and backtraces. Per-tag
 * levels live in a map guarded by a read-write lock, and tags without their own entry use a
 * default level of ERROR. isLoggable compares level codes against the level found for the tag.
 */
package com.calvimex.sdk.analytics.client;

import android.util.Log;

import com.calvimex.common.logging.ILogHandler;
import com.calvimex.common.logging.LogLevel;
import com.calvimex.common.util.Convert;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.IDataPlatformClient;
import com.calvimex.sdk.analytics.metrics.Debug;
import com.calvimex.sdk.analytics.metrics.Metric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DataPlatformLogHandler implements ILogHandler {
	private final IDataPlatformClient client;

	public DataPlatformLogHandler(IDataPlatformClient client) {
		this.client = client;
	}

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Used by getLogLevel for any tag with no entry in logLevelMap.
	 */
	private LogLevel defaultLevel = LogLevel.ERROR;

	@Override
	public LogLevel getDefaultLevel() {
		lock.readLock().lock();
		try {
			return defaultLevel;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void setDefaultLevel(LogLevel defaultLevel) {
		lock.writeLock().lock();
		try {
			this.defaultLevel = defaultLevel;
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	private final HashMap<String,LogLevel> logLevelMap = new HashMap<String,LogLevel>();

	/**
	 * Tags are compared after trimming, so " net " and "net" share one entry; a tag that is empty
	 * after trimming throws IllegalArgumentException.
	 */
	private static String getKey(String tag) {
		String key = Convert.toString(tag).trim();
		if (key.length() == 0)
			throw new IllegalArgumentException("Tag [" + tag + "] is not valid");

		return key;
	}

	@Override
	public void setLogLevel(String tag, LogLevel level) {
		String key = getKey(tag);
		lock.writeLock().lock();
		try {
			// A null level removes the tag's entry, so the tag falls back to the default level.
			if (level == null) {
				logLevelMap.remove(key);
			}
			else {
				logLevelMap.put(key, level);
			}
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public LogLevel getLogLevel(String tag) {
		LogLevel result;

		lock.readLock().lock();
		try {
			// If getKey throws here, the finally block still releases the read lock.
			result = logLevelMap.get(getKey(tag));
		}
		finally {
			lock.readLock().unlock();
		}

		if (result == null)
			result = defaultLevel;

		return result;
	}

	@Override
	public boolean isLoggable(String tag, LogLevel logLevel) {
		LogLevel allowedLevel = getLogLevel(tag);
		// A record passes when its level's code is at least the code of the level found for the
		// tag.
		return (logLevel.code >= allowedLevel.code);
	}

	@Override
	public void log(LogLevel level, String tag, String message, Throwable error) {
		EventType type;

		// Only these three levels become events; any other level returns without reporting
		// anything.
		switch (level) {
		case ERROR:
			type = EventType.ERROR_LOG;
			break;
		case WARN:
			type = EventType.WARNING_LOG;
			break;
		case INFO:
			type = EventType.INFORMATION_LOG;
			break;
		default:
			return;
		}

        try {
            if (error != null) {
                boolean recursion = false;

                // avoid recursive errors by detecting whether our caller appears in the error's stack trace
                final StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
                // Frame 2 of the current thread's stack is taken as the caller of log; if that
                // same class and method appear in the error's or its cause's trace, the record is
                // dropped.
                final StackTraceElement caller = stacktrace[2];
                final String methodName = caller.getMethodName();
                final String className = caller.getClassName();

                // check every frame in the error's stack trace
                for (StackTraceElement element : error.getStackTrace()) {
                    if( element.getMethodName().equals(methodName) && element.getClassName().equals(className) ) {
                        recursion = true;
                        break;
                    }
                }

                // check every frame in the error's cause's stack trace, if present
                final Throwable cause = error.getCause();
                if( !recursion && null != cause ) {
                    for (StackTraceElement element : cause.getStackTrace()) {
                        if( element.getMethodName().equals(methodName) && element.getClassName().equals(className) ) {
                            recursion = true;
                            break;
                        }
                    }
                }

                // bail out of the recursion situation
                if( recursion ) {
                    return;
                }
            }
        }
        catch ( final Exception e ) {
            // If the recursion check itself fails, the stack trace is printed and the record is
            // still reported.
            e.printStackTrace();
        }

		ArrayList<Metric> metricList = new ArrayList<Metric>();
		// Every reported event carries the tag as a debug metric.
		metricList.add(new Debug("tag", tag));

		if (error != null) {
			Throwable cause = error.getCause();

			// The error's backtrace comes first; a non-empty cause backtrace is appended after a
			// blank line under a "Caused by:" heading.
			String backtrace = Log.getStackTraceString(error);

			if (cause != null) {
				String causeBacktrace = Log.getStackTraceString(cause);
				if (!causeBacktrace.isEmpty()) {
					if (!backtrace.isEmpty()) {
						backtrace += "\n\n";
					}

					backtrace += "Caused by:\n" + causeBacktrace;
				}
			}

			// The description joins the error and cause messages, then the combined backtrace when
			// it is not empty, into one Error metric.
			String errorDesc = error.getMessage();
			if (cause != null) {
				errorDesc += " Caused by: " + cause.getMessage();
			}

			if (!backtrace.isEmpty()) {
				errorDesc += "\n\nBacktrace:\n" + backtrace;
			}

			metricList.add(new com.calvimex.sdk.analytics.metrics.Error(errorDesc));
		}

		// The log message becomes the event value; the returned success flag is not used.
		client.reportEvent(type, message, metricList);
	}
}
