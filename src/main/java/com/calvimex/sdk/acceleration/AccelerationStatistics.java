/*
 * Holds one immutable snapshot of sixteen long traffic counters for the acceleration client.
 * Downstream figures cover bytes and packets received, good-put, recovered, lost and redownloaded,
 * and upstream figures cover good-put, sent, resent and lost. Instances are built positionally
 * through the single constructor and rendered as a JSON object by toString, and EMPTY supplies an
 * all-zero starting value.
 */
package com.calvimex.sdk.acceleration;

import com.calvimex.common.logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AccelerationStatistics
{
    private static final String TAG = AccelerationStatistics.class.getSimpleName();

    // number of bytes and packets received
    public final long  bytesReceived;
    public final long  packetsReceived;

    // "Good Put":number of bytes and packets in aggregate streams
    public final long  downstreamGoodPutBytes;
    public final long  downstreamGoodPutPackets;

    // number of packets recovered
    public final long  packetsRecovered;
    /**
     * Unlike the received pair above, the recovered pair puts packets before bytes in the
     * constructor, and the upstream good-put pair does the same.
     */
    public final long  bytesRecovered;

    // number of packets lost
    public final long  packetsLostDownstream;

    // number of packets redownloaded
    public final long  packetsRedownloaded;
    public final long  bytesRedownloaded;

    public final long upstreamGoodPutPackets;
    public final long upstreamGoodPutBytes;

    // number of bytes and packets sent
    public final long  packetsSent;
    public final long  bytesSent;

    // number of packets resent
    public final long  packetsResent;
    public final long  bytesResent;

    // number of packets lost
    public final long  packetsLostUpstream;

    /**
     * All sixteen counters are zero; AccelerationService starts its last-statistics field with
     * this shared instance rather than null.
     */
    public static final AccelerationStatistics EMPTY = new AccelerationStatistics(0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0
    );

    /**
     * Takes all sixteen counters by position in field declaration order; every argument is a long,
     * so swapped arguments compile without warning and only show up as wrong numbers.
     */
    public AccelerationStatistics(long bytesReceived, long packetsReceived, long downstreamGoodPutBytes,
        long downstreamGoodPutPackets, long packetsRecovered, long bytesRecovered, long packetsLostDownstream,
        long packetsRedownloaded, long bytesRedownloaded, long upstreamGoodPutPackets, long upstreamGoodPutBytes,
        long packetsSent, long bytesSent, long packetsResent, long bytesResent, long packetsLostUpstream)
    {
        this.bytesReceived = bytesReceived;
        this.packetsReceived = packetsReceived;
        this.downstreamGoodPutBytes = downstreamGoodPutBytes;
        this.downstreamGoodPutPackets = downstreamGoodPutPackets;
        this.packetsRecovered = packetsRecovered;
        this.bytesRecovered = bytesRecovered;
        this.packetsLostDownstream = packetsLostDownstream;
        this.packetsRedownloaded = packetsRedownloaded;
        this.bytesRedownloaded = bytesRedownloaded;
        this.upstreamGoodPutPackets = upstreamGoodPutPackets;
        this.upstreamGoodPutBytes = upstreamGoodPutBytes;
        this.packetsSent = packetsSent;
        this.bytesSent = bytesSent;
        this.packetsResent = packetsResent;
        this.bytesResent = bytesResent;
        this.packetsLostUpstream = packetsLostUpstream;
    }

    /**
     * Builds a JSONObject whose keys match the field names, so EMPTY renders each of the sixteen
     * keys with the value 0.
     */
    @Override
    public String toString()
    {
        String result;

        try
        {
            JSONObject state = new JSONObject();
            state.put("bytesReceived", bytesReceived);
            state.put("packetsReceived", packetsReceived);

            state.put("downstreamGoodPutBytes", downstreamGoodPutBytes);
            state.put("downstreamGoodPutPackets", downstreamGoodPutPackets);

            state.put("packetsRecovered", packetsRecovered);
            state.put("bytesRecovered", bytesRecovered);
            state.put("packetsLostDownstream", packetsLostDownstream);

            state.put("packetsRedownloaded", packetsRedownloaded);
            state.put("bytesRedownloaded", bytesRedownloaded);

            state.put("upstreamGoodPutPackets", upstreamGoodPutPackets);
            state.put("upstreamGoodPutBytes", upstreamGoodPutBytes);

            state.put("packetsSent", packetsSent);
            state.put("bytesSent", bytesSent);

            state.put("packetsResent", packetsResent);
            state.put("bytesResent", bytesResent);
            state.put("packetsLostUpstream", packetsLostUpstream);

            result = state.toString();
        }
        catch (JSONException exception)
        {
            // On a JSON failure the result falls back to Object's default class-and-hash text,
            // which is logged along with the exception.
            result = super.toString();
            Log.error(TAG, "Failed to format data as JSON[%s]", exception, result);
        }

        return result;
    }
}
