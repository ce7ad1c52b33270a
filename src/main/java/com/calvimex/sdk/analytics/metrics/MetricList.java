/*
 * Metric holding an ordered list of identifiable metrics, with equality and hashing adding the
 * list contents to the base name check. clone copies each element so a copy can change on its own,
 * and compare pairs elements of the two lists by identifier and gathers the per-element deltas
 * into a new list.
 */
package com.calvimex.sdk.analytics.metrics;

import com.calvimex.common.util.Compare;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.ArrayList;

public class MetricList<T extends IdentifiableMetric<?>> extends Metric
{
    private static final long serialVersionUID = -4378142438433426863L;

    public MetricList(String metricName)
    {
        super(metricName);
    }

    /**
     * getMetrics returns this list itself, so callers that change it change the metric.
     */
    private ArrayList<T> metrics = new ArrayList<T>();

    public ArrayList<T> getMetrics()
    {
        return metrics;
    }

    public void addMetric(T metric)
    {
        metrics.add(metric);
    }

    public void removeMetric(T metric)
    {
        // ArrayList.remove(Object) drops only the first element equal to the argument and does
        // nothing if none matches.
        metrics.remove(metric);
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder =
        new HashCodeBuilder();
        builder.append(super.hashCode());
        builder.append(metrics);
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        boolean result =
                super.equals(object) &&
                (object instanceof MetricList<?>);
        if (result)
        {
            @SuppressWarnings("unchecked")
            MetricList<T> rhs =
            (MetricList<T>)object;
            result =
            Compare.isEqual(metrics, rhs.metrics);
        }
        return result;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        @SuppressWarnings("unchecked")
        MetricList<T> copy =
        (MetricList<T>)super.clone();

        // super.clone leaves the copy pointing at the same list, so a new one is built here.
        copy.metrics = new ArrayList<T>();
        for (T metric : metrics)
        {
            // Each element is copied by its own clone, which Metric.clone makes shallow unless a
            // subclass overrides it.
            copy.metrics.add((T)metric.clone());
        }

        return copy;
    }

    @Override
    public Metric compare(Metric rhs)
    {
        // For a null rhs this is already a blank list; otherwise it is the base delta, which for a
        // subclass such as NetworkList finds no instance fields of its own and so is null.
        MetricList<T> result =
        (MetricList<T>)super.compare(rhs);

        if (rhs != null)
        {
            ArrayList<T> newMetrics =
            ((MetricList<T>)rhs).getMetrics();
            // Each current element is matched to the first rhs element with an equal identifier;
            // current elements with no match, and rhs elements with no counterpart, add nothing.
            // With current ids [1, 2] and rhs ids [2, 3], only the pair for id 2 is compared.
            for (T currentMetric : metrics)
            {
                T newMetric = null;
                Object currentMetricId =
                currentMetric.getId();
                for (T nextMetric : newMetrics)
                {
                    if (Compare.isEqual(currentMetricId, nextMetric.getId()))
                    {
                        newMetric = nextMetric;
                        break;
                    }
                }
                if (newMetric != null)
                {
                    T metricDelta =
                    (T)currentMetric.compare(newMetric);
                    if (metricDelta != null)
                    {
                        if (result == null)
                        {
                            // Created lazily, so null is returned when no paired element changed.
                            result =
                            (MetricList<T>)createMetric(getClass());
                        }
                        result.addMetric(metricDelta);
                    }
                }
            }
        }
        return result;
    }
}
