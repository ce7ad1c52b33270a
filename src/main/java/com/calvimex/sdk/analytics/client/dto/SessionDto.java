/*
 * One session in an upload: its key sent as "id" and the EventLog entries listed under
 * "event_list", filled after construction.
 */
package com.calvimex.sdk.analytics.client.dto;

import com.google.gson.annotations.SerializedName;
import com.calvimex.sdk.analytics.client.data.EventLog;

import java.util.ArrayList;

public class SessionDto {

    public SessionDto(String key) {
        this.key = key;
    }

    @SerializedName("id")
    public final String key;

    @SerializedName("event_list")
    public final ArrayList<EventLog> eventList = new ArrayList<EventLog>();
}
