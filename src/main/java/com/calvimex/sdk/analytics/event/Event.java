/*
 * Holds an event type, a serializable context and an array of metrics for reporting; the
 * no-argument constructor leaves type and context null with no metrics.
 */
package com.calvimex.sdk.analytics.event;

import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.metrics.Metric;

import java.io.Serializable;

/**
 * An analytics event of a given type with its metrics, reported through
 * {@link com.calvimex.sdk.Calvimex#reportEvent(Event)}.
 */
public class Event {
    protected EventType eventType;
    protected Serializable context;
    private Metric[] metrics = new Metric[0];

    public Event() {}

    public Event(EventType eventType, Serializable context, Metric[] metrics) {
        this.eventType = eventType;
        this.context = context;
        // The array is kept as given, not copied, and a null argument replaces the empty default.
        this.metrics = metrics;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType geEventType() {
        return eventType;
    }

    public Metric[] getMetricsList() throws EventException {
        return metrics;
    }
}
