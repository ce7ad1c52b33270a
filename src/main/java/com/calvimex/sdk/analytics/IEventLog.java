package com.calvimex.sdk.analytics;

import com.calvimex.sdk.analytics.client.data.Session;

import java.io.Serializable;
import java.util.Date;

/**
 * A logged analytics event.
 */
public interface IEventLog {
  /**
   * Field-name constants for the persisted form of an event log. Renaming one changes which stored
   * field it refers to.
   */
  static final String ID_FIELD_NAME = "id";
  static final String SEQ_FIELD_NAME = "seq";
  static final String SESSION_FIELD_NAME = "session";
  static final String TYPE_FIELD_NAME = "triggerType";
  static final String TIMESTAMP_FIELD_NAME = "timestamp";
  static final String VALUE_FIELD_NAME = "value";
  static final String LAST_TX_TS_FIELD_NAME = "last_tx_ts";
  static final String TRANSMISSION_COUNT = "tx_count";
  static final String HIGH_PRIORITY = "high_priority";

  Integer getId();

  Integer getSeq();
  void setSeq(Integer seq);

  /**
   * Represents key identifying the event.
   */
  String getType();
  /**
   * Takes the event key, the same value getType returns.
   */
  void setType(String key);

  /**
   * Date when an event occured
   */
  Date getTimestamp();
  void setTimestamp(Date timestamp);

  Serializable getValue();
  void setValue(Serializable value);

  /**
   * Date of last transmission.
   */
  Date getLastTxTs();
  /**
   * Setter for getLastTxTs, despite the shorter name.
   */
  void setLastTxTs(Date value);

  /**
   * Returns a session assigned to this particular event.
   */
  Session getSession();

  /**
   * Assigns a session to the event
   */
  void setSession(ISession session);

  boolean isHighPriority();
  /**
   * Takes a boxed Boolean, while isHighPriority returns a primitive.
   */
  void setHighPriority(Boolean isHighPriority);

  /**
   * Stored as a Short, so the count cannot exceed 32767.
   */
  Short getTransmissionCount();
  void setTransmissionCount(Short sentCount);
}
