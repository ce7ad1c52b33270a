/*
 * Catalogues analytics event types, each with a numeric id, an EventGroup, a key and a realTime
 * flag. The constructor is private, so only these constants and getCustomEvent create instances.
 * Keys such as "start" repeat across groups, and toString joins group key and event key, giving
 * for example "session.start" or "dpr.start". Ids 1 to 44 belong to the constants, and every
 * custom event shares id 100.
 */
package com.calvimex.sdk.analytics;

public class EventType {

  /**
   * The three session events are flagged realTime.
   */
  public static final EventType SESSION_STARTED = new EventType(1, EventGroup.SESSION, "start", true);
  public static final EventType SESSION_ENDED = new EventType(2, EventGroup.SESSION, "end", true);
  public static final EventType SESSION_TIMER = new EventType(3, EventGroup.SESSION, "timer", true);

  public static final EventType APPLICATION_FOREGROUNDED = new EventType(4, EventGroup.APPLICATION, "foreground", false);
  public static final EventType APPLICATION_BACKGROUNDED = new EventType(5, EventGroup.APPLICATION, "background", false);

  public static final EventType CONNECTION_STARTED = new EventType(6, EventGroup.CONNECTION, "start", false);
  public static final EventType CONNECTION_ENDED = new EventType(7, EventGroup.CONNECTION, "end", false);
  public static final EventType CONNECTION_ABORTED = new EventType(8, EventGroup.CONNECTION, "abort", false);
  public static final EventType CONNECTION_STAT = new EventType(9, EventGroup.CONNECTION, "stat", false);

  public static final EventType HTTP_START = new EventType(10, EventGroup.HTTP, "start", false);
  public static final EventType HTTP_REQUEST = new EventType(11, EventGroup.HTTP, "request", false);
  public static final EventType HTTP_RESPONSE = new EventType(12, EventGroup.HTTP, "response", false);
  public static final EventType HTTP_REQUSET_COMPLETE = new EventType(13, EventGroup.HTTP, "request_complete", false);
  public static final EventType HTTP_RESPONSE_COMPLETE = new EventType(14, EventGroup.HTTP, "response_complete", false);
  public static final EventType HTTP_TRANSACTION = new EventType(15, EventGroup.HTTP, "transaction", false);
  public static final EventType HTTP_ABORT = new EventType(16, EventGroup.HTTP, "abort", false);

  public static final EventType VIDEO_REQUEST = new EventType(17, EventGroup.VIDEO, "request", false);
  public static final EventType VIDEO_START = new EventType(18, EventGroup.VIDEO, "start", false);
  public static final EventType VIDEO_END = new EventType(19, EventGroup.VIDEO, "end", false);
  public static final EventType VIDEO_PAUSE = new EventType(20, EventGroup.VIDEO, "pause", false);
  public static final EventType VIDEO_RESUME = new EventType(21, EventGroup.VIDEO, "resume", false);
  public static final EventType VIDEO_SEEK = new EventType(22, EventGroup.VIDEO, "reposition", false);
  public static final EventType VIDEO_BANDWIDTH_CHANGED = new EventType(23, EventGroup.VIDEO, "bandwidth_change", false);
  public static final EventType VIDEO_BANDWIDTH = new EventType(24, EventGroup.VIDEO, "bandwidth", false);
  public static final EventType VIDEO_STALLED = new EventType(25, EventGroup.VIDEO, "stall", false);
  public static final EventType VIDEO_RECOVERED = new EventType(26, EventGroup.VIDEO, "endstall", false);

  public static final EventType LOCATION_CHANGED = new EventType(27, EventGroup.LOCATION, "change", false);
  public static final EventType OTHER_CHANGE = new EventType(28, EventGroup.OTHER, "change", false);
  public static final EventType CLICKED = new EventType(29, EventGroup.UI, "clicked", false);
  /**
   * SHOWN and HIDDEN are realTime while CLICKED is not.
   */
  public static final EventType SHOWN = new EventType(30, EventGroup.UI, "shown", true);
  public static final EventType HIDDEN = new EventType(31, EventGroup.UI, "hidden", true);

  public static final EventType INFORMATION_LOG = new EventType(32, EventGroup.DEBUG, "information", false);
  public static final EventType WARNING_LOG = new EventType(33, EventGroup.DEBUG, "warning", false);
  public static final EventType ERROR_LOG = new EventType(34, EventGroup.DEBUG, "error", false);
  public static final EventType NORMAL_EVENT = new EventType(35, EventGroup.DEBUG, "normal_event", false);
  /**
   * IMPORTANT_EVENT is the only realTime type in the DEBUG group.
   */
  public static final EventType IMPORTANT_EVENT = new EventType(36, EventGroup.DEBUG, "important_event", true);

  public static final EventType ACCELERATION_START = new EventType(37, EventGroup.ACCELERATION, "start", false);
  public static final EventType ACCELERATION_RESTART = new EventType(38, EventGroup.ACCELERATION, "restart", false);
  /**
   * In the acceleration group only end and failure are realTime.
   */
  public static final EventType ACCELERATION_END = new EventType(39, EventGroup.ACCELERATION, "end", true);
  public static final EventType ACCELERATION_FAILURE = new EventType(40, EventGroup.ACCELERATION, "failure", true);

  public static final EventType NETWORK_CHANGE = new EventType(41, EventGroup.NETWORK, "change", true);

  public static final EventType OBJECT_LOAD  = new EventType(42, EventGroup.APPLICATION, "object_load", false);

  public static final EventType PAGE_LOAD  = new EventType(43, EventGroup.APPLICATION, "page_load", false);

  public static final EventType SERVICE_POLICY = new EventType(44, EventGroup.SERVICE, "policy", false);

  /**
   * Each call builds a new instance, so two custom events with the same key are not the same
   * object. Example: getCustomEvent("purchase").toString() gives "custom.purchase".
   */
  public static EventType getCustomEvent(String type) {
    return new EventType(100, EventGroup.CUSTOM, type, false);
  }

  public final int id;
  public final EventGroup group;
  /**
   * The only field that is not final, so a key can be reassigned after construction.
   */
  public String key;
  public final boolean realTime;

  private EventType(int id, EventGroup group, String key, boolean realTime) {
    this.id = id;
    this.group = group;
    this.key =  key;
    this.realTime = realTime;
  }

  /**
   * EventGroup.toString returns the group key, so ACCELERATION_START prints "dpr.start".
   */
  @Override
  public String toString() {
    return group + "." + key;
  }
}
