/*
 * Holds a named metric labelled "custom" whose payload can be any Serializable value. Its equals
 * and hashCode both combine the parent's result with that value.
 */
package com.calvimex.sdk.analytics.metrics;

import com.calvimex.common.util.Compare;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

public class Custom extends NamebleMetric {
	private static final long serialVersionUID = 8201452921436454831L;
	private static final String METRIC_NAME = "custom";
	private Serializable value;

	public Custom() {
		super(METRIC_NAME);
	}
	
	public Custom(String name, Serializable value) {
		// Calling this() first hands the fixed metric name to the parent before the name and value
		// are set.
		this();
		this.setName(name);
		this.setValue(value);
	}

	/**
	 * @return the value
	 */
	public Serializable getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(Serializable value) {
		this.value = value;
	}
	
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(super.hashCode());
		builder.append(value);
		return builder.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		// The instanceof check rejects null and other types before the cast below, and the value
		// is compared only after the parent's equals passes.
		boolean result = object instanceof Custom && super.equals(object);
			
		if (result) {
			Custom rhs = (Custom) object;
			result = Compare.isEqual(value, rhs.value);
		}
			
		return result;
	}
}
