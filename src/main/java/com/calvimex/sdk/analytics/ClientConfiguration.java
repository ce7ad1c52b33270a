/*
 * Holds fixed limits for batching, timing out and retrying event-log transmission, and draws a
 * random timer delay.
 */
package com.calvimex.sdk.analytics;

import java.util.Random;

public class ClientConfiguration {

  // Event log sending parameters .............................................................

  public static final Integer MINIMUM_EVENT_LOG_COUNT = 10;
  public static final Integer MAX_EVENTS_LOG_PER_BATCH = 100;

  public static final Integer RESPONSE_TIMEOUT_SECONDS = 180;
  public static final Integer MAXIMUM_RETRIES_PER_SESSION = 5;

  public static final Integer MINIMUM_TIMER_DELAY_SECONDS = 30;
  public static final Integer MAXIMUM_TIMER_DELAY_SECONDS = 90;

  private static final Random RANDOM_GENERATOR = new Random();
  private static final long MILLISECONDS_PER_SECOND = 1000;

  /**
   * nextInt(90 - 30) gives 0..59, and adding 30 gives 30..89 seconds, so 90 is never reached. The
   * result is 30000..89000 ms.
   */
  public static long pickRandomDelay() {
    long delaySeconds = RANDOM_GENERATOR.nextInt(MAXIMUM_TIMER_DELAY_SECONDS - MINIMUM_TIMER_DELAY_SECONDS) +
                            MINIMUM_TIMER_DELAY_SECONDS;
    return delaySeconds * MILLISECONDS_PER_SECOND;
  }

}
