/*
 * Top-level upload payload, serialized with Gson: a fixed schema version, the creation time sent
 * as "transmitted", the session list, and application and account ids that default to zero.
 */
package com.calvimex.sdk.analytics.client.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class EnvelopeDto {
    public static final int SCHEMA_VERSION = 1;

    public final int version = SCHEMA_VERSION;

    @SerializedName("transmitted")
    public final Date createdOn = new Date();

    @SerializedName("session_list")
    public final ArrayList<SessionDto> sessionList = new ArrayList<SessionDto>();

    @SerializedName("app_id")
    public int applicationId = 0;

    @SerializedName("acct_id")
    public int accountId = 0;
}
