package com.calvimex.common.net;

/**
 * Observer to receive ping results.
 */
public interface IPingObserver
{
    /**
     * Callback method for reporting ping results.
     * @param request The request that was sent.
     * @param result The response of the ping.
     */
    public void onComplete(PingRequest request, PingResult result);

    /**
     * Callback method to report ping errors.
     * @param request The request that was sent.
     * @param error The IOException thrown while trying to ping a host.
     */
    public void onError(PingRequest request, Exception error);
}
