/*
 * Metric with a second, non-blank name that extends the metric key, equality and hashing. Its
 * compare copies the name into any delta, because the base compare reads only fields declared on
 * the runtime class and so never sees this one.
 */
package com.calvimex.sdk.analytics.metrics;

import com.calvimex.common.util.Compare;
import com.calvimex.common.util.Convert;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NamebleMetric extends Metric
{
    private static final long serialVersionUID = 3749805351120254703L;

    public NamebleMetric(String metricName)
    {
        super(metricName);
    }

    public NamebleMetric(String metricName, String name)
    {
        super(metricName);
        setName(name);
    }

    @Override
    public String getMetricKey()
    {
        // With metric name sdk and name android the key is sdk.android; if no name was set, string
        // concatenation yields sdk.null.
        return metricName + "." + getName();
    }

    /*
     * metric name
     */
    private String name;
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // The trimmed value is stored before the length check, so a blank input throws after the
        // field has been updated.
        this.name = Convert.toString(name).trim();
        if (this.name.length() == 0)
        {
            throw new IllegalArgumentException("Invalid name [" + name + "]");
        }
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder =
        new HashCodeBuilder();
        builder.append(super.hashCode());
        builder.append(name);
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        boolean result =
        super.equals(object) &&
        (object instanceof NamebleMetric);
        if (result)
        {
            NamebleMetric rhs =
            (NamebleMetric)object;
            result =
            Compare.isEqual(name, rhs.name);
        }
        return result;
    }

    @Override
    public Metric compare(Metric rhs)
    {
        NamebleMetric result =
        (NamebleMetric)super.compare(rhs);
        // Only a non-null delta gets a name, so an unchanged object still returns null; the name
        // comes from rhs even when it matches this one's.
        if ((result != null) && (rhs instanceof NamebleMetric))
        {
            result.name = ((NamebleMetric)rhs).name;
        }
        return result;
    }
}
