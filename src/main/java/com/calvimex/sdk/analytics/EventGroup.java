package com.calvimex.sdk.analytics;

/**
 * toString gives the key, which becomes the prefix of an EventType's printed name.
 */
public enum EventGroup {
  SESSION("session"),
  APPLICATION("app"),
  CONNECTION("connection"),
  HTTP("http"),
  VIDEO("video"),
  LOCATION("geo"),
  OTHER("misc"),
  UI("ui"),
  DEBUG("debug"),
  ACCELERATION("dpr"),
  NETWORK("network"),
  SERVICE("service"),
  CUSTOM("custom");

  public final String key;

  EventGroup(String key){
    this.key = key;
  }

  /**
   * Returns the enum constant of this type whose key matches {@code key}, ignoring case. Returns
   * {@code defaultValue} if no such constant exists.
   */
  public static EventGroup valueOf(String key, EventGroup defaultValue) {
    // The match ignores case. A null or unknown key returns defaultValue.
    for(EventGroup eventGroup : EventGroup.values()) {
        if(eventGroup.key.equalsIgnoreCase(key)) {
          return eventGroup;
        }
    }

    return defaultValue;
  }

  @Override
  public String toString() {
    return this.key;
  }

}
