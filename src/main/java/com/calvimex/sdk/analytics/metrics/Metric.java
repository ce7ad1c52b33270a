/*
 * Base type for serializable analytics metrics, keyed by a metric name that alone drives equality
 * and hashing. Subclasses add plain fields, and compare turns two objects of the same class into a
 * delta: a fresh instance, built by reflection through createMetric, that holds only the fields
 * whose values differ, taken from the argument. trySetIdentifier carries the identifier into such
 * a delta when both sides are IdentifiableMetric, so the delta still names its entry. copy wraps
 * clone so callers get no checked exception.
 */
package com.calvimex.sdk.analytics.metrics;

import com.calvimex.common.logging.Log;
import com.calvimex.common.util.Compare;
import com.calvimex.common.util.Convert;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Metric implements Serializable, Cloneable
{
    private static final long serialVersionUID = 5331841833615839802L;
    public static final String TAG = Metric.class.getSimpleName();

    /**
     * Final, so compare skips it; a delta built by createMetric gets whatever name the subclass's
     * no-argument constructor passes.
     */
    public final String metricName;

    public Metric(String metricName)
    {
        this.metricName = metricName;
    }

    public String getMetricKey()
    {
        return metricName;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public int hashCode()
    {
        // For a metric name hashing to h the result is 31 * 1 + h, which subclasses fold into
        // their own hashes.
        int prime = 31;
        int hashcode = 1;
        hashcode = (prime * hashcode) + Convert.toHashCode(metricName);
        return hashcode;
    }

    @Override
    public boolean equals(Object object)
    {
        // Any Metric subclass passes this type test, so subclasses add their own type and field
        // checks.
        boolean result =
        (object instanceof Metric);
        if (result)
        {
            Metric rhs = (Metric)object;
            result =
            Compare.isEqual(metricName, rhs.metricName);
        }
        return result;
    }

    /**
     * Object.clone makes a shallow copy, so referenced objects are shared unless a subclass
     * overrides clone, as MetricList does; null comes back only if clone throws.
     */
    public Metric copy()
    {
        try
        {
            return (Metric)clone();
        }
        catch (CloneNotSupportedException exception)
        {
            return null;
        }
    }

    /**
     * Needs a no-argument constructor that is accessible here; Metric itself has none, so this
     * works only for subclasses that declare one, such as Network or Sdk. Both checked reflection
     * failures become IllegalStateException.
     */
    protected static Metric createMetric(Class<? extends Metric> metricClass)
    {
        try
        {
            return metricClass.newInstance();
        }
        catch (InstantiationException exception)
        {
            throw new IllegalStateException("Failed to construct new instance of " + metricClass);
        }
        catch (IllegalAccessException exception)
        {
            throw new IllegalStateException("Failed to construct new instance of " + metricClass);
        }
    }

    /**
     * Returns a blank instance when rhs is null, null when no examined field differs, and
     * otherwise a new instance holding rhs's value for each differing field, with the rest left at
     * their defaults. For example, two Video objects alike but for bandwidth 100 against 200 yield
     * a Video whose bandwidth is 200 and whose other fields are zero or null.
     */
    public Metric compare(Metric rhs)
    {
        Metric result = null;
        Class<? extends Metric> lhsClass = getClass();
        if (rhs == null)
        {
            result =
            createMetric(lhsClass);
        }
        else
        {
            Class<? extends Metric> rhsClass = rhs.getClass();
            // Classes must match exactly, not merely through inheritance, since fields are read
            // from the runtime class of this.
            if (rhs.getClass() != lhsClass)
            {
                throw new IllegalArgumentException("Cannot compare " + lhsClass + " with " + rhsClass);
            }

            // getDeclaredFields lists only the fields of the runtime class itself, so fields
            // inherited from a superclass, such as NamebleMetric's name, are not compared here.
            Field[] fieldList = lhsClass.getDeclaredFields();
            for (Field field : fieldList)
            {
                int modifiers = field.getModifiers();
                // Skips the final name, constants such as serialVersionUID and TAG, and any
                // transient field.
                if (Modifier.isFinal(modifiers) ||
                    Modifier.isStatic(modifiers) ||
                    Modifier.isTransient(modifiers))
                {
                    continue;
                }

                try
                {
                    // Needed because subclass fields are private.
                    field.setAccessible(true);

                    Object lhsValue = field.get(this);
                    Object rhsValue = field.get(rhs);
                    if (!Compare.isEqual(lhsValue, rhsValue))
                    {
                        // The delta is created only on the first difference, which is what lets
                        // equal objects return null.
                        if (result == null)
                        {
                            result =
                            createMetric(lhsClass);
                            // Done once, right after creation, so the delta carries this object's
                            // identifier.
                            trySetIdentifier(result, this);
                        }
                        field.set(result, rhsValue);
                    }
                }
                catch (Exception exception)
                {
                    // A field that cannot be read or set is logged and left out, so the delta may
                    // be partial.
                    Log.warning(TAG, "Failed to compare field [%s]", field.getName());
                }
            }
        }
        return result;
    }

    /**
     * Does nothing unless both arguments are IdentifiableMetric; otherwise the target takes its
     * identifier from the source through setIdValueFromMetric.
     */
    public static void trySetIdentifier(Metric target, Metric source)
    {
        if ((source instanceof IdentifiableMetric) && (target instanceof IdentifiableMetric))
        {
            IdentifiableMetric<?> lhs = (IdentifiableMetric<?>)target;
            IdentifiableMetric<?> rhs = (IdentifiableMetric<?>)source;
            lhs.setIdValueFromMetric(rhs);
        }
    }
}
