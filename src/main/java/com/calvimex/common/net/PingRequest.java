package com.calvimex.common.net;

import android.os.AsyncTask;

import com.calvimex.common.logging.Log;

import java.io.IOException;

/**
 * Use this class to send ping requests to network hosts.
 */
public class PingRequest
{
    private static final String TAG = PingRequest.class.getSimpleName();
    /**
     * Public and not final, so changing it changes what the no-argument execute sends for every
     * request.
     */
    public static int DEFAULT_PING_COUNT = 1;

    public final String host;

    /**
     * Create a new ping request for the specified host.
     * @param host The host name or IP address to ping.
     */
    public PingRequest(String host)
    {
        // Null or blank hosts are rejected; surrounding whitespace is trimmed, e.g. " host1 "
        // becomes "host1".
        if (host == null || host.trim().length() == 0)
        {
            throw new IllegalArgumentException("Invalid host");
        }

        this.host = host.trim();
    }

    /**
     * Use this method to send the ping request and wait for a response.
     *
     * Note: the thread executing this requests will be blocked until the ping
     * operation completes. It is recommended to run this in a different thread.
     *
     * @param count The number of pings to execute. The default is 1 ping request.
     * @return Returns the result of the ping request.
     * @throws IOException Thrown when the ping operate cannot be completed.
     */
    public PingResult execute(int count)
            throws IOException
    {
        Log.verbose(TAG, "Pinging host[%s]", host);
        // The host is passed as a single argument so it cannot add further ping options
        Process process = Runtime.getRuntime().exec(new String[] { "/system/bin/ping", "-c", String.valueOf(count), host });
        try
        {
            // PingResult reads from the running process, so it must be built before destroy ends
            // it.
            return new PingResult(process);
        }
        finally
        {
            // Runs even when PingResult throws, so the ping process is never left running.
            process.destroy();
        }
    }

    /**
     * Use this method to send the ping request and wait for a response.
     *
     * Note: the thread executing this requests will be blocked until the ping
     * operation completes. It is recommended to run this in a different thread.
     * This method is the same as call <pre>execute(DEFAULT_PING_COUNT);</pre>.
     *
     * @return Returns the result of the ping request.
     * @throws IOException Thrown when the ping operate cannot be completed.
     */
    public PingResult execute()
            throws IOException
    {
        return this.execute(DEFAULT_PING_COUNT);
    }

    /**
     * Use this method to asynchronously execute the ping request. A ping observer
     * needs to be specified to receive results of the request.
     * @param observer The observer that will receive ping results from the host.
     */
    public void executeAsync(final IPingObserver observer)
    {
        // Both observer callbacks run on the task's background thread, not on the thread calling
        // this method.
        AsyncTask<Void,Void,Void> pingTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    observer.onComplete(PingRequest.this, PingRequest.this.execute());
                }
                catch (IOException error)
                {
                    observer.onError(PingRequest.this, error);
                }

                return null;
            }
        };
        // Each call starts a new task; results come back only through the observer.
        pingTask.execute();
    }
}
