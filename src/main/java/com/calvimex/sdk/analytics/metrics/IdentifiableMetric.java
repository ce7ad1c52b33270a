package com.calvimex.sdk.analytics.metrics;

import com.calvimex.common.util.Compare;
import com.calvimex.common.util.Convert;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The basic structure that identifies a metric
 *
 * @param <T> the type of the metric identifier
 */
public abstract class IdentifiableMetric<T> extends Metric {

    private static final long serialVersionUID = -7842170552736624529L;

    public IdentifiableMetric(String metricName) {
        super(metricName);
    }

    /**
     * The key which identifies this metric to the metrics cache
     */
    @Override
    public String getMetricKey() {
        // Name and id are joined with a dot, as in "http.42". Metrics that share both map to the
        // same cache entry. How a null id is rendered depends on Convert.toString.
        return metricName + "." + Convert.toString (getId ());
    }

    private T id;

    /**
     * @return The generic value which identifies the metric
     */
    public T getId() {
        return id;
    }

    /**
     * @param id The value which identifies the metric
     */
    public void setId(T id) {
        this.id = id;
    }

    /**
     * Overridden hashCode using the id properties of this and super classes
     */
    @Override
    public int hashCode() {
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(super.hashCode());
        builder.append(id);
        return builder.hashCode();
    }

    /**
     * Compare this metric with another metric based on identification parameters
     *
     * @param object The object to compare with
     * @return true if this and 'other' are equal, false otherwise.
     */
    @Override
    public boolean equals(Object object) {
        // Base-class fields are compared first, then the ids.
        boolean result = super.equals(object) && object instanceof IdentifiableMetric;
        if (result) {
            IdentifiableMetric<?> rhs = (IdentifiableMetric<?>) object;
            result = Compare.isEqual(this.id, rhs.id);
        }
        return result;
    }

    /**
     * Sets the identification from this metric with the values in the source metric
     *
     * @param sourceMetric the metric to copy values from
     */
    public void setIdValueFromMetric(IdentifiableMetric<?> sourceMetric) {
        // Generics are erased at runtime, so this cast checks nothing. An id of another type only
        // fails later, when it is read as T.
        @SuppressWarnings("unchecked")
        final T id = (T)sourceMetric.getId();
        setId(id);
    }

    /**
     * Extracts an identity only metric from this metric
     *
     * @return a new metric containing only the identity parameters of this metric
     */
    @SuppressWarnings("unchecked")
    public IdentifiableMetric<T> extractIdentifiableMetric() {
        // The copy is created from the runtime class, so a Device yields a Device. Only the id is
        // copied; every other field keeps whatever createMetric gives it.
        final Class<? extends Metric> metricClass = getClass();
        final IdentifiableMetric<T> result = (IdentifiableMetric<T>) createMetric(metricClass);
        result.setIdValueFromMetric(this);
        return result;
    }
}
