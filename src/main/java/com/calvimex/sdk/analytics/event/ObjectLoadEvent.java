/*
 * Builds an object-load or page-load analytics event through chained setters. The setters write
 * into one ObjectMetric and one Http metric and record each field set in fieldsSet. getMetricsList
 * checks that every required field was recorded and that an event type exists, then hands back
 * both metrics; otherwise it throws EventException. setType picks between OBJECT_LOAD and
 * PAGE_LOAD from the LoadType.
 */
package com.calvimex.sdk.analytics.event;

import android.net.Uri;

import com.calvimex.common.logging.Log;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.metrics.Http;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.analytics.metrics.ObjectMetric;

import java.net.URL;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

public final class ObjectLoadEvent extends Event {
    private static final String TAG = ObjectLoadEvent.class.getSimpleName();

    /**
     * Keys used only to track which setters have run; their strings appear in the missing-field
     * message.
     */
    private static enum Field {
        START_TIME              ("startTime"),
        T1_TIME                 ("time1"),
        END_TIME                ("endTime"),
        TYPE                    ("type"),
        TOTAL_COUNT             ("totalCount"),
        TOTAL_BYTES             ("totalBytes"),
        TAG                     ("tag"),
        TAG2                    ("tag2"),
        URI                     ("uri"),
        ACCELERATION_ENABLED    ("accelerationEnabled"),
        ABORTED                 ("aborted");

        private final String field;
        private Field(String field) {this.field = field;}

        public String toString() {return this.field;}
    }

    /**
     * setType stores the one-letter code from toString as the ObjectMetric type.
     */
    public static enum LoadType {
        OBJECT  ("O"),
        PAGE    ("P");

        private final String type;
        private LoadType(String type) {this.type = type;}
        public String toString() {return type;};
    }

    private final ObjectMetric object = new ObjectMetric();
    private final Http http = new Http();
    /**
     * Grows by one entry per distinct setter called. Repeat calls leave it unchanged, and the
     * metric keeps the last value written.
     */
    private Set<Field> fieldsSet = EnumSet.noneOf(Field.class);
    /**
     * getMetricsList rejects the event until each of these has been recorded. T1_TIME,
     * TOTAL_COUNT, TOTAL_BYTES, TAG2, URI and ABORTED are optional.
     */
    private final Set<Field> requiredFieldsSet = EnumSet.of(
            Field.START_TIME,
            Field.END_TIME,
            Field.TYPE,
            Field.TAG,
            Field.ACCELERATION_ENABLED);


    public ObjectLoadEvent() {}
    public ObjectLoadEvent(LoadType loadType) {
        setType(loadType);
    }

    @Override
    public Metric[] getMetricsList() throws EventException {
        if (!fieldsSet.containsAll(requiredFieldsSet)) {
            // Example: with only END_TIME and TAG unset, the copy minus fieldsSet leaves [endTime,
            // tag], which both the log and the exception message name.
            Set<Field> missing = EnumSet.copyOf(requiredFieldsSet);
            missing.removeAll(fieldsSet);
            Log.error(TAG, "Next fields are missing but required in " + eventType + " event: " + missing);
            throw new EventException("Next fields are missing but required in " + eventType + " event: " + missing);
        }

        // if the type was accidentally missed from the required fields
        if (this.eventType == null) {
            Log.error(TAG, "Event type is not set");
            throw new EventException("Event type is not set");
        }

        return new Metric[]{
                object,
                http
        };
    }

    /*------------ OBJECT FIELDS ------------*/
    public ObjectLoadEvent setType(LoadType loadType) {
        // String concatenation turns a null loadType into the text "null" instead of throwing.
        object.setType("" + loadType);
        fieldsSet.add(Field.TYPE);
        if (loadType == LoadType.OBJECT) {
            super.setEventType(EventType.OBJECT_LOAD);
        } else if (loadType == LoadType.PAGE) {
            super.setEventType(EventType.PAGE_LOAD);
        }

        return this;
    }

    /**
     * The long is milliseconds since the epoch, as java.util.Date takes it; the same holds for
     * setTime1 and setEndTime.
     */
    public ObjectLoadEvent setStartTime(long startTime) {
        return setStartTime(new Date(startTime));
    }
    public ObjectLoadEvent setStartTime(Date startTime) {
        object.setStartTime(startTime);
        fieldsSet.add(Field.START_TIME);

        return this;
    }

    public ObjectLoadEvent setTime1(long time1) {
        return setTime1(new Date(time1));
    }

    public ObjectLoadEvent setTime1(Date time1) {
        object.setTime1(time1);
        fieldsSet.add(Field.T1_TIME);

        return this;
    }

    public ObjectLoadEvent setEndTime(long endTime) {
        return setEndTime(new Date(endTime));
    }

    public ObjectLoadEvent setEndTime(Date endTime) {
        object.setEndTime(endTime);
        fieldsSet.add(Field.END_TIME);

        return this;
    }

    public ObjectLoadEvent setTotalCount(Integer totalCount) {
        object.setTotalCount(totalCount);
        fieldsSet.add(Field.TOTAL_COUNT);

        return this;
    }

    public ObjectLoadEvent setTotalBytes(Integer totalBytes) {
        object.setTotalBytes(totalBytes);
        fieldsSet.add(Field.TOTAL_BYTES);

        return this;
    }

    public ObjectLoadEvent setTag(String tag) {
        object.setTag(tag);
        fieldsSet.add(Field.TAG);

        return this;
    }

    public ObjectLoadEvent setTag2(String tag2) {
        object.setTag2(tag2);
        fieldsSet.add(Field.TAG2);

        return this;
    }

    public ObjectLoadEvent setUrl(URL url) {
        // The URL and Uri overloads call toString on their argument, so a null one throws
        // NullPointerException before anything is recorded.
        return setUri(url.toString());
    }

    public ObjectLoadEvent setUri(Uri uri) {
        return setUri(uri.toString());
    }

    public ObjectLoadEvent setUri(String uri) {
        // The URI is stored on the Http metric, not ObjectMetric, alongside the acceleration flag.
        http.setRequestUri(uri);
        fieldsSet.add(Field.URI);

        return this;
    }

    private ObjectLoadEvent setAccelerationEnabled(boolean enabled) {
        http.setDprMode(enabled);
        fieldsSet.add(Field.ACCELERATION_ENABLED);

        return this;
    }

    public ObjectLoadEvent setAborted(boolean aborted) {
        object.setAborted(aborted);
        fieldsSet.add(Field.ABORTED);

        return this;
    }
}
