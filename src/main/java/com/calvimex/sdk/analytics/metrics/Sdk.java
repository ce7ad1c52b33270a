/*
 * Named metric describing an SDK release: version string, build number, date, release level and a
 * pair of major and minor numbers sent under the dpr keys. Equality and hashing add only build,
 * date and release level to NamebleMetric's checks, so instances differing only in version or the
 * dpr numbers are equal. Because these fields are declared on Sdk itself, Metric.compare reads all
 * of them when diffing two Sdk objects.
 */
package com.calvimex.sdk.analytics.metrics;

import com.google.gson.annotations.SerializedName;
import com.calvimex.common.util.Compare;
import com.calvimex.common.util.Convert;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Date;

public class Sdk extends NamebleMetric
{
    private static final long serialVersionUID = -45376807153634807L;
    private static final String METRIC_NAME = "sdk";

    public Sdk()
    {
        super(METRIC_NAME);
    }

    private String version;
    /**
     * Primitive int fields default to zero and cannot be null, so an unset build and build 0 look
     * the same.
     */
    private int build;
    /**
     * getDate returns this Date object itself and clone shares it, so changing it in place affects
     * every holder.
     */
    private Date date;

    @SerializedName("release_level")
    private String releaseLevel;

    @SerializedName("dpr_major")
    private int calvimexProxyMajorVersion;
    @SerializedName("dpr_minor")
    private int calvimexProxyMinorVersion;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public int getBuild()
    {
        return build;
    }

    public void setBuild(int build)
    {
        this.build = build;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    /**
     * Parses the text with Convert.toDateFromUtcTimestamp and stores the result through
     * setDate(Date).
     */
    public void setDate(String dateString)
    {
        setDate(Convert.toDateFromUtcTimestamp(dateString));
    }

    public String getReleaseLevel()
    {
        return releaseLevel;
    }

    public void setReleaseLevel(String releaseLevel)
    {
        this.releaseLevel = releaseLevel;
    }

    public void setCalvimexProxyMajorVersion(int calvimexProxyMajor)
    {
        this.calvimexProxyMajorVersion = calvimexProxyMajor;

    }

    public int getCalvimexProxyMajorVersion()
    {
        return calvimexProxyMajorVersion;
    }

    public void setCalvimexProxyMinorVersion(int calvimexProxyMinor)
    {
        this.calvimexProxyMinorVersion = calvimexProxyMinor;

    }

    public int getCalvimexProxyMinorVersion()
    {
        return calvimexProxyMinorVersion;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder =
        new HashCodeBuilder();
        // version and the two dpr numbers are left out here as in equals, keeping the two methods
        // consistent.
        builder.append(super.hashCode());
        builder.append(build);
        builder.append(date);
        builder.append(releaseLevel);
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        // The type test comes first, so super.equals runs only for Sdk objects.
        boolean result =
        (object instanceof Sdk) &&
        super.equals(object);
        if (result)
        {
            Sdk rhs =
            (Sdk)object;
            result =
            Compare.isEqual(build, rhs.build) &&
            Compare.isEqual(date, rhs.date) &&
            Compare.isEqual(releaseLevel, rhs.releaseLevel);
        }
        return result;
    }
}
