/*
 * Record of a video session's playback setup: an integer id, connection, player, version, codec,
 * bandwidth and buffer size and capacity. Equality and hashing add only bandwidth and the two
 * buffer numbers to the base metric name, so videos with different ids or codecs but matching
 * numbers are equal. Video extends Metric directly, not IdentifiableMetric, so it cannot be a
 * MetricList element, and in compare its id reaches a delta only when it differs, like any other
 * field.
 */
package com.calvimex.sdk.analytics.metrics;

import com.google.gson.annotations.SerializedName;
import com.calvimex.common.util.Compare;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Video extends Metric
{
    private static final long serialVersionUID = 8346618151400751731L;
    private static final String METRIC_NAME = "video";

    public Video()
    {
        super(METRIC_NAME);
    }

    /**
     * A primitive, so an unset id reads 0 and a compare delta shows 0 when the id did not change.
     */
    private int id;
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    private String connection;
    public String getConnection()
    {
        return connection;
    }

    public void setConnection(String connection)
    {
        this.connection = connection;
    }

    private String player;
    public String getPlayer()
    {
        return player;
    }

    public void setPlayer(String player)
    {
        this.player = player;
    }

    private String version;
    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    private String codec;
    public String getCodec()
    {
        return codec;
    }

    public void setCodec(String codec)
    {
        this.codec = codec;
    }

    private int bandwidth;
    public int getBandwidth()
    {
        return bandwidth;
    }

    public void setBandwidth(int bandwidth)
    {
        this.bandwidth = bandwidth;
    }

    /**
     * Gson takes this key literally, dot included, as one flat JSON name rather than a nested
     * object.
     */
    @SerializedName("buffer.size")
    private int bufferSize;
    public int getBufferSize()
    {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize)
    {
        this.bufferSize = bufferSize;
    }

    @SerializedName("buffer.capacity")
    private int bufferCapacity;
    public int getBufferCapacity()
    {
        return bufferCapacity;
    }

    public void setBufferCapacity(int bufferCapacity)
    {
        this.bufferCapacity = bufferCapacity;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder =
        new HashCodeBuilder();
        // Only the numeric playback fields join the hash, matching the fields equals checks.
        builder.append(super.hashCode());
        builder.append(bandwidth);
        builder.append(bufferCapacity);
        builder.append(bufferSize);
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        // The type test first keeps super.equals from running for objects of other classes.
        boolean result =
        (object instanceof Video) &&
        super.equals(object);
        if (result)
        {
            Video rhs =
            (Video)object;
            result =
            Compare.isEqual(bandwidth, rhs.bandwidth) &&
            Compare.isEqual(bufferCapacity, rhs.bufferCapacity) &&
            Compare.isEqual(bufferSize, rhs.bufferSize);
        }
        return result;
    }
}
