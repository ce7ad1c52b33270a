/*
 * Metric named "object" whose fields are all boxed and stay null until their setter runs. Gson
 * writes the annotated fields under the keys start, t1, end, total_count and total_bytes, and
 * writes the rest under their field names.
 */
package com.calvimex.sdk.analytics.metrics;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Timing and size of an object or page load, filled in by ObjectLoadEvent.
 */
public class ObjectMetric extends Metric {
    private static final long serialVersionUID = 6513409226813342378L;

    private static final String METRIC_NAME = "object";

    private String type;

    @SerializedName("start")
    private Date startTime;

    @SerializedName("t1")
    private Date time1;

    @SerializedName("end")
    private Date endTime;

    @SerializedName("total_count")
    private Integer totalCount;

    @SerializedName("total_bytes")
    private Integer totalBytes;

    private String tag;

    private String tag2;

    private Boolean aborted;

    public ObjectMetric() {
        super(METRIC_NAME);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setTime1(Date time1) {
        this.time1 = time1;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalBytes(Integer totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    /**
     * Takes a primitive that is boxed on assignment, so once this is called aborted is never null
     * again; the other setters accept null.
     */
    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }
}
