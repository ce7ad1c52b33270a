/*
 * Persists SDK settings described by Parameter in a SharedPreferences file named after this
 * package, keyed by each parameter's "group.key" string. getInstance(Context) creates the single
 * instance, and later code may use getInstance(). Writes dispatch on the parameter's declared type
 * to the matching typed preference, and reads fall back to the parameter's default when the key is
 * absent. Each getConfigurationValue call also checks whether the stored authentication token has
 * passed its embedded expiry and, if so, stores TOKEN_EXPIRED as true.
 */
package com.calvimex.sdk.sin;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvimex.common.logging.Log;
import com.calvimex.common.util.Convert;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ConfigurationProvider implements IConfigurationProvider {

  public static final String TAG = ConfigurationProvider.class.getSimpleName();

  /**
   * The expiry occupies characters 4 through 11 of the token (the end index 12 is exclusive):
   * eight hex digits counting seconds since the epoch.
   */
  public static final int DATE_TOKEN_START = 4;
  public static final int DATE_TOKEN_END = 4 + 8;

  private static ConfigurationProvider INSTANCE = null;

  /**
   * The first call fixes the instance; a context passed on any later call is ignored.
   */
  public static IConfigurationProvider getInstance(Context context) {
    synchronized (ConfigurationProvider.class) {
      if (INSTANCE == null) {
        INSTANCE = new ConfigurationProvider(context);
      }
    }
    return INSTANCE;
  }

  /**
   * Throws IllegalStateException until getInstance(Context) has run once.
   */
  public static IConfigurationProvider getInstance() {
    synchronized (ConfigurationProvider.class) {
      if (INSTANCE == null) {
        throw new IllegalStateException("Context provider is not initialized. Please use supply a context.");
      }
    }
    return INSTANCE;
  }

  private final SharedPreferences preferences;

  protected ConfigurationProvider(Context context) {
    this.preferences = context.getSharedPreferences(ConfigurationProvider.class.getPackage().getName(), Context.MODE_MULTI_PROCESS);
  }

  public void reset() {
    // Removes every stored key, so later reads return defaults; apply() writes to disk
    // asynchronously.
    this.preferences.edit().clear().apply();
  }

  /**
   * Converts the value to the parameter's declared type and writes it with commit(), which blocks
   * until it is stored. A type outside the six handled ones throws UnsupportedOperationException.
   */
  protected void setConfigurationValue(Parameter parameter, Serializable value) {
    String key = parameter.toString();
    if (parameter.type == int.class) {
      int intValue = Convert.toInt(value);
      preferences.edit().putInt(key, intValue).commit();
      Log.debug(TAG, "Setting [%s = %d]", key, intValue);

    } else if (parameter.type == String.class) {
      String stringValue = Convert.toString(value);
      preferences.edit().putString(key, stringValue).commit();
      Log.debug(TAG, "Setting [%s = %s]", key, stringValue);

    } else if (parameter.type == float.class) {
      float floatValue = Convert.toFloat(value);
      preferences.edit().putFloat(key, floatValue).commit();
      Log.debug(TAG, "Setting [%s = %f]", key, floatValue);

    } else if (parameter.type == long.class) {
      long longValue = Convert.toLong(value);
      preferences.edit().putLong(key, longValue).commit();
      Log.debug(TAG, "Setting [%s = %d]", key, longValue);

    } else if (parameter.type == boolean.class) {
      boolean booleanValue = Convert.toBoolean(value);
      preferences.edit().putBoolean(key, booleanValue).commit();
      Log.debug(TAG, "Setting [%s = %b]", key, booleanValue);
    }

    // String arrays are stored as a string set
    else if (parameter.type == String[].class) {
      String[] stringArrary = (String[]) value;
      // A set drops order and duplicates, so {"a","b","a"} reads back as two elements in an
      // unspecified order.
      Set<String> stringSet = new HashSet(Arrays.asList(stringArrary));
      preferences.edit().putStringSet(key, stringSet).commit();
      Log.debug(TAG, "Setting [%s = %s]", key, Convert.toString(stringArrary));
    }
    else {
      throw new UnsupportedOperationException("Parameter triggerType [" + parameter.type + "] is not valid");
    }
  }

  public boolean hasConfiguredValue(Parameter parameter) {
    String key = parameter.toString();
    boolean hasValue = preferences.contains(key);

    return hasValue;
  }

  /**
   * When the key is absent, this returns parameter.defaultValue itself. The cast to T is
   * unchecked, so a mismatched target type fails with ClassCastException at the caller.
   */
  private <T> T doGetConfigurationValue(Parameter parameter) {
    Serializable result = parameter.defaultValue;
    String key = parameter.toString();
    if (preferences.contains(key)) {
      if (parameter.type == int.class) {
        result = preferences.getInt(key, 0);
      } else if (parameter.type == String.class) {
        result = preferences.getString(key, null);
      } else if (parameter.type == float.class) {
        result = preferences.getFloat(key, 0);
      } else if (parameter.type == long.class) {
        result = preferences.getLong(key, 0l);
      } else if (parameter.type == boolean.class) {
        result = preferences.getBoolean(key, false);
      }
      else if (parameter.type == String[].class) {
        Set<String> valueSet = preferences.getStringSet(key, null);
        int size = (valueSet == null) ? 0 : valueSet.size();
        String[] valueArray = new String[size];
        int index = 0;
        for (String value : valueSet) {
          valueArray[index++] = value;
        }
        result = valueArray;
      } else {
        throw new UnsupportedOperationException("Parmeter triggerType [" + parameter.type + "] is not valid");
      }
    }
    return (T) result;
  }

  public <T> T getConfigurationValue(Parameter parameter) {
    T value = doGetConfigurationValue(parameter);
    Log.verbose(TAG, "ConfigurationProvide  getConfigurationValue()");

    // if the parameter is the auth token, dont bother calling the function recursively
    String authToken = null;
    // For any other parameter, the token is read by a nested getConfigurationValue call, which
    // runs this same expiry check first.
    if (parameter == Parameter.AUTHENTICATION_TOKEN) {
      authToken = (String) value;
    } else {
      authToken = (String) getConfigurationValue(Parameter.AUTHENTICATION_TOKEN);
    }

    boolean tokenExpired = doGetConfigurationValue(Parameter.TOKEN_EXPIRED);
    // only worry about the expired token if we haven't already been told it was expired
    if (!tokenExpired) {
      if (authToken != null) {
        boolean tokenStillValid = validateAuthToken(authToken);
        if (!tokenStillValid) {
          Log.info(TAG, "Authentication token has expired");
          setConfigurationValue(Parameter.TOKEN_EXPIRED, true);
        }
      }
    }

    return value;
  }

  /**
   * Example: a token "abcd00000010..." yields the hex string "00000010", which is 16 seconds, or
   * 16000 ms after the epoch. That is before now, so the token is invalid. Tokens shorter than 12
   * characters are also invalid.
   */
  public static boolean validateAuthToken(String authToken) {
    boolean valid = false;
    if (authToken != null && authToken.length() >= DATE_TOKEN_END) {
      String expiryHexString = authToken.substring(DATE_TOKEN_START, DATE_TOKEN_END);
      long expiryTimeUtc = Convert.toLongFromHex(expiryHexString) * 1000L;
      Date expiryTime = new Date(expiryTimeUtc);
      Date now = new Date();
      Log.verbose(TAG, "expiryHexString=[%s] expiryTimeUtc=[%d] expiryTime=[%s] now[%s]", expiryHexString, expiryTimeUtc, expiryTime, now);
      valid = expiryTime.compareTo(now) > 0;
    }

    Log.debug(TAG, "validateAuthToken valid[%b]", valid);
    return valid;
  }

  /**
   * Stores with apply(), whose in-memory update is visible at once. It then reads the value back
   * through getConfigurationValue only to log it, which also runs the token check. A non-boolean
   * parameter is only logged.
   */
  public void setBooleanField(Parameter parameter, boolean booleanValue) {
    String key = parameter.toString();
    if (parameter.type == boolean.class) {
      preferences.edit().putBoolean(key, booleanValue).apply();
      Log.debug(TAG, "Set [%s = %b]", key, booleanValue);

      // test retrieving it
      boolean result = getConfigurationValue(parameter);
      Log.debug(TAG, "retrieved [%s = %b]", key, result);
    } else {
      Log.debug(TAG, "parameter type is not boolean");
    }
  }

  /**
   * Works like setBooleanField but for int parameters, and writes synchronously with commit().
   */
  public void setIntField(Parameter parameter, int value) {
    String key = parameter.toString();
    if (parameter.type == int.class) {
      preferences.edit().putInt(key, value).commit();
      Log.debug(TAG, "Set [%s = %d]", key, value);

      // test retrieving it
      int result = getConfigurationValue(parameter);
      Log.debug(TAG, "retrieved [%s = %d]", key, result);
    } else {
      Log.debug(TAG, "parameter type is not int");
    }
  }
}
