package com.calvimex.sdk.sin;

import com.calvimex.common.util.Convert;

/**
 * Inner representation of JSON data sent to SIN server.
 * This base class is being extended by inner representation for JSON data 
 * sent to SIN
 *
 */
public class SinServiceRequest {

  // version of request JSON object format
  public final int version = 1;
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // authenticate() posts this string as the request body, so subclasses send their fields and
    // version as JSON.
    return Convert.toJsonString(this);
  }
    
}
