/*
 * A session with an id, a key and a timestamp, all settable, plus constants naming those three
 * fields.
 */
package com.calvimex.sdk.analytics;

import java.util.Date;

public interface ISession {
  static final String ID_FIELD_NAME = "id";
  static final String KEY_FIELD_NAME = "key";
  static final String TIMESTAMP_FIELD_NAME = "timestamp";

  Integer getId();
  void setId(Integer id);

  String getKey();
  void setKey(String key);

  Date getTimestamp();
  void setTimestamp(Date timestamp);
}
