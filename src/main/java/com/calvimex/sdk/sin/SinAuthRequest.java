/*
 * Request body for authentication, serialized with Gson. Annotated fields go out under their wire
 * names, while seed and the license map keep their field names. The constructor rejects blank
 * identifiers and fills the license map with trimmed identifiers and fixed platform values.
 */
package com.calvimex.sdk.sin;

import com.google.gson.annotations.SerializedName;
import com.calvimex.common.util.Compare;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Random;

public class SinAuthRequest extends SinServiceRequest {

  private static final String LICENCE_KEY = "key";
  private static final String APPLICATION_KEY = "appstore_id";
  private static final String PLATFORM_KEY = "platform";
  private static final String PLATFORM_NAME = "Android";
  private static final String PROFILE_VERSION_NAME = "profile_version";
  private static final Double PROFILE_VERSION_VALUE = 1.15;

  @SerializedName("sessionid")
  public final String sessionId;

  @SerializedName("dpr_major")
  public final int calvimexProxyMajorVersion;

  @SerializedName("dpr_minor")
  public final int calvimexProxyMinorVersion;

  @SerializedName("sdk_version")
  public final String sdkVersion;

  public final Integer seed;

  private final HashMap<String, Serializable> license = new HashMap();

  /**
   * Throws IllegalArgumentException for any session id, license key or application id that
   * Compare.isEmptyAfterTrimming reports as empty. The proxy versions and sdkVersion are not
   * checked.
   */
  public SinAuthRequest(String sessionId, String licenseKey, String applicationId, int calvimexProxyMajorVersion, int calvimexProxyMinorVersion,
      String sdkVersion) {

    if (Compare.isEmptyAfterTrimming(sessionId)) {
      throw new IllegalArgumentException("Session identifier [" + sessionId + "] is invalid");
    }

    if (Compare.isEmptyAfterTrimming(licenseKey)) {
      throw new IllegalArgumentException("License key [" + licenseKey + "] is invalid");
    }

    if (Compare.isEmptyAfterTrimming(applicationId)) {
      throw new IllegalArgumentException("Application identifier [" + applicationId + "] is invalid");
    }

    this.sessionId = sessionId;

    // nextInt(Integer.MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so after adding 1 the seed lies in
    // 1 to Integer.MAX_VALUE - 1 and is never zero.
    this.seed = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
    this.calvimexProxyMajorVersion = calvimexProxyMajorVersion;
    this.calvimexProxyMinorVersion = calvimexProxyMinorVersion;
    this.sdkVersion = sdkVersion;

    this.license.put(PROFILE_VERSION_NAME, PROFILE_VERSION_VALUE);
    // Trimming is applied only here; sessionId keeps any surrounding whitespace.
    this.license.put(LICENCE_KEY, licenseKey.trim());
    this.license.put(APPLICATION_KEY, applicationId.trim());
    this.license.put(PLATFORM_KEY, PLATFORM_NAME);
  }
}
