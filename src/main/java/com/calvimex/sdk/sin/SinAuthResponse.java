package com.calvimex.sdk.sin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.calvimex.common.logging.Log;
import com.calvimex.common.util.Convert;
import com.calvimex.common.util.HttpUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Inner representation for SIN authentication response parsed from JSON string sent by SIN server.
 *
 */
public class SinAuthResponse extends SinServiceResponse implements ISinAuthResponse {

	public static final String TAG = SinAuthResponse.class.getSimpleName();
	
	// authentication token returned by SIN server
	private String token;

	/*
	 * Calvimex proxy configuration parameters delivered to current
	 * application by SIN server. Parameters can be organized 
	 * in the tree structure, but in this implementation all the
	 * values of configuration parameters is assumed to belong 
	 * to some parameter group
	 */
	@SerializedName("config")
	private JsonObject configuration;
	
	/**
	 * Returns authentication token obtained from SIN server.
	 * @return authentication token obtained from SIN server
	 */
	public String getToken() {
		return token;
	}	
	
	/**
	 * Constructs authentication response object from HTTP response received from SIN server
	 * @param response HTTP response received from SIN server
	 * @return SIN authentication response sent by SIN server
	 */
	public static ISinAuthResponse createAuthResponse(HttpResponse response) throws SinServiceException {
		// Declared outside the try so a syntax error can include the raw body in the exception
		// message.
		String responseData = null;
		try {
			responseData = HttpUtil.getResponseAsString(response);
			if (responseData == null) {
				Log.debug(TAG, "SinAuthResponse createAuthResponse() responseData is null");
				// An empty read yields null rather than an exception, so callers must handle a
				// null response.
				return null;
			}
			Log.debug(TAG, "SinAuthResponse createAuthResponse() starts, responseData length[%d]", responseData.length());
			SinAuthResponse result = Convert.toObject(responseData, SinAuthResponse.class);
			
			// Parsing may produce null, which is passed back to the caller the same way as a null
			// body.
			if (result != null) {
				Log.debug(TAG, "result parsed");
			} else {
				Log.debug(TAG, "result==null");
			}
			
			return result;
		} catch (JsonSyntaxException jse) {
			throw new SinServiceException("Failed to parse response: " + responseData, jse);
		} catch (IOException e) {
			throw new SinServiceException("Failed to get HTTP response data", e);
		}
  	}
	
	/**
	 * Extracts value of given configuration parameter by its group and key 
	 * @param parameter - configuration parameter with its group, key and type
	 * @return value of configuration parameter 
	 */
	@SuppressWarnings("unchecked")
	public <T> T getConfigurationValue(Parameter parameter) {
		Log.debug(TAG, "SinAuthResponse getConfigurationValue() starts: group[%s] group.key[%s] parameter.key[%s]", parameter.group, parameter.group.key, parameter.key);
		Object result = null;
		if (configuration != null) {
			Log.debug(TAG, "SinAuthResponse getConfigurationValue() starts: configuration[%s]", configuration.entrySet().toString());
		} else {
			Log.debug(TAG, "SinAuthResponse getConfigurationValue() starts: configuration==null");
		}
		// A missing group or key returns null; the per-type defaults below apply only when the key
		// exists but its value cannot be read as the requested type.
		if (configuration != null && configuration.has(parameter.group.key)) {
			JsonObject group = configuration.get(parameter.group.key).getAsJsonObject();
			// NOTE assumption is that SIN service will always give value(even default)
			// it is organized for; otherwise return null
			if (group.has(parameter.key)) {
				JsonElement valueElement = group.get(parameter.key);
				if (parameter.type == int.class) {
					try {
						// A present value that cannot be read as a number falls back to 0.
						result = valueElement.getAsInt();
					} catch (UnsupportedOperationException e) {
						result = Integer.valueOf(0);
					}
				} 
				else if (parameter.type == String.class) {
					try {
						Log.verbose(TAG, "valueElement[%s]", valueElement.getAsString());
						result = valueElement.getAsString();
						Log.verbose(TAG, "valueElement[%s]", result.toString());
					} catch (UnsupportedOperationException e) {
						result = "";
					}
				} 
				else if (parameter.type == float.class) {
					try {
						result = valueElement.getAsFloat();
					} catch (UnsupportedOperationException e) {
						result = Float.valueOf(0f);
					}
				}
				else if (parameter.type == long.class) {
					try {
						result = valueElement.getAsLong();
					} catch (UnsupportedOperationException e) {
						result = Long.valueOf(0l);
					}
				}				
				else if (parameter.type == boolean.class) {
					try {
						// Booleans arrive as integers and are mapped through Convert.toBoolean; an
						// unreadable value becomes false.
						result = Convert.toBoolean(Integer.valueOf(valueElement.getAsInt()));
					} catch (UnsupportedOperationException e) {
						result = Boolean.valueOf(false);
					}
				}
				else if (parameter.type == String[].class) {
					try {
						JsonArray valueArray = valueElement.getAsJsonArray();
						int length = valueArray == null ? 0 : valueArray.size();
						// Sized from the JSON array so every element fills one slot, in array
						// order.
						String[] triggerValue = new String[length];
						int i = 0;
						for (JsonElement trigger : valueArray) {
							triggerValue[i++] = trigger.getAsString(); 
						}
						result = triggerValue;
					} catch (UnsupportedOperationException e) {
						result = new String[0];
					}
				}
				else {
					// Any type other than int, String, float, long, boolean or String[] fails
					// here, even though the key exists.
					throw new UnsupportedOperationException("Parmeter triggerType [" + 
						parameter.type + "] is not valid");
				}
			}
			
		}
		// Unchecked cast: the caller's T must be the boxed form of parameter.type, for example
		// Integer for int.class, or the cast fails at the call site.
		return (T)result;
	}
	
}
