/*
 * Turns a stored EventLog into the JSON object for one event, using a shared Gson that writes Date
 * values through UtcDateSerializer. serialize lets that Gson encode the log's own fields and adds
 * its type as "name". It then walks the attached EventMetric rows and places each metric under its
 * metricName key. List metrics become arrays, Custom and Debug values are gathered into one object
 * per kind, other metrics become nested objects, and empty results are left out.
 */
package com.calvimex.sdk.analytics.client.dto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.j256.ormlite.dao.ForeignCollection;
import com.calvimex.common.util.Compare;
import com.calvimex.common.util.UtcDateSerializer;
import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.client.data.EventMetric;
import com.calvimex.sdk.analytics.metrics.Custom;
import com.calvimex.sdk.analytics.metrics.Debug;
import com.calvimex.sdk.analytics.metrics.IdentifiableMetric;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.analytics.metrics.MetricList;

import java.lang.reflect.Type;
import java.util.Date;

public class EventLogSerializer implements JsonSerializer<EventLog> {

    /**
     * Built once in the static block and shared. It has no adapter for EventLog, so encoding the
     * log's plain fields does not re-enter serialize.
     */
    public static final Gson GSON;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new UtcDateSerializer());
        GSON = builder.create();
    }

    private static JsonObject toMetricJson(final Metric metric) {
        JsonObject metricJson = GSON.toJsonTree(metric).getAsJsonObject();
        // serialize already places the metric under its metricName key, so the name is dropped
        // from the body to avoid repeating it.
        metricJson.remove("metricName");
        return metricJson;
    }


    @Override
    public JsonElement serialize(
            final EventLog eventLog,
            final Type typeOfSrc,
            final JsonSerializationContext context)
    {
        JsonObject eventJson = GSON.toJsonTree(eventLog).getAsJsonObject();
        eventJson.addProperty("name", eventLog.getType().toString());

        // only create custom/debug metrics if one is identified
        JsonObject customJson = null;
        JsonObject debugJson = null;

        ForeignCollection<EventMetric> metricRows = eventLog.getMetrics();
        // A log without metric rows yields just its own fields plus "name".
        if (metricRows != null) {
            for (EventMetric eventMetric : metricRows) {
                Metric metric = eventMetric.getMetric();
                if (metric instanceof MetricList) {
                    JsonArray itemsJson = new JsonArray();
                    MetricList<? extends IdentifiableMetric<?>> itemList = (MetricList) metric;
                    for (IdentifiableMetric<?> item : itemList.getMetrics()) {
                        JsonObject metricJson =  toMetricJson(item);
                        if (! Compare.isEmpty(metricJson)) {
                            itemsJson.add(metricJson);
                        }
                    }

                    // A list whose items all came out empty adds no key at all, rather than an
                    // empty array.
                    if (itemsJson.size() > 0) {
                        eventJson.add(metric.metricName, itemsJson);
                    }
                } else if (metric instanceof Custom) {
                    // Created on the first Custom metric only, so events without one carry no
                    // empty object. A later Custom metric with the same getName overwrites the
                    // earlier value.
                    if (customJson == null) {
                        customJson = new JsonObject();
                        eventJson.add(metric.metricName, customJson);
                    }
                    Custom customMetric = (Custom) metric;
                    customJson.add(customMetric.getName(), GSON.toJsonTree(customMetric.getValue()));
                } else if (metric instanceof Debug) {
                    // Same lazy grouping as Custom, kept separate under the Debug metric's own
                    // key.
                    if (debugJson == null) {
                        debugJson = new JsonObject();
                        eventJson.add(metric.metricName, debugJson);
                    }
                    Debug customMetric = (Debug) metric;
                    debugJson.add(customMetric.getName(), GSON.toJsonTree(customMetric.getValue()));
                } else {
                    JsonObject metricJson =  toMetricJson(metric);
                    // Gson's JsonObject.add replaces an existing key, so a second plain metric
                    // with the same metricName overwrites the first.
                    if (! Compare.isEmpty(metricJson)) {
                        eventJson.add(metric.metricName, metricJson);
                    }
                }
            }
        }

        return eventJson;
    }
}
