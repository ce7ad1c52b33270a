/*
 * Turns a list of event log entries into one JSON envelope for an application and account,
 * grouping the entries by their session key. A shared Gson instance, built once with a UTC date
 * serializer and an event log serializer, writes the JSON. The builder keeps no state of its own
 * and is reached as a singleton through getInstance.
 */
package com.calvimex.sdk.analytics.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calvimex.common.util.UtcDateSerializer;
import com.calvimex.sdk.analytics.IDataPlatformEnvelopeBuilder;
import com.calvimex.sdk.analytics.IEventLog;
import com.calvimex.sdk.analytics.ISession;
import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.client.dto.EnvelopeDto;
import com.calvimex.sdk.analytics.client.dto.EventLogSerializer;
import com.calvimex.sdk.analytics.client.dto.SessionDto;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class DataPlatformEnvelopeBuilder implements IDataPlatformEnvelopeBuilder {
	public static final String TAG = DataPlatformClient.class.getSimpleName();

	public static final Gson GSON;

	static {
		GsonBuilder builder = new GsonBuilder();

		// date serializer
		builder.registerTypeAdapter(Date.class, new UtcDateSerializer());
		// EventLog values are written by EventLogSerializer rather than by Gson's default field
		// reflection.
		builder.registerTypeAdapter(EventLog.class, new EventLogSerializer());

		GSON = builder.create();
	}

	/**
	 * The holder class is initialized only when getInstance first reads INSTANCE, so the builder
	 * is created lazily and once.
	 */
	public static class Singleton {
		private static final DataPlatformEnvelopeBuilder INSTANCE = new DataPlatformEnvelopeBuilder();
	}

	public static IDataPlatformEnvelopeBuilder getInstance() {
		return Singleton.INSTANCE;
	}

	private DataPlatformEnvelopeBuilder() {
	}

	@Override
	public String build(List<IEventLog> eventLogList, int applicationId, int accountId) throws JSONException {
		EnvelopeDto envelope = new EnvelopeDto();
		envelope.applicationId = applicationId;
		envelope.accountId = accountId;

		// Maps each session key to its DTO so every session appears once in sessionList, in
		// first-seen order; entries with keys A, B, A give two sessions, A holding two events.
		HashMap<String,SessionDto> sessionMap = new HashMap<String,SessionDto>();
		for (IEventLog entry : eventLogList) {
			ISession session = entry.getSession();
			String sessionKey = session.getKey();

			SessionDto sessionDto = sessionMap.get(sessionKey);
			if (sessionDto == null) {
				sessionDto = new SessionDto(sessionKey);
				envelope.sessionList.add(sessionDto);
				sessionMap.put(sessionKey, sessionDto);
			}

			// Every entry must be an EventLog; any other IEventLog implementation makes this cast
			// throw ClassCastException.
			sessionDto.eventList.add((EventLog)entry);
		}

		return GSON.toJson(envelope);
	}
}
