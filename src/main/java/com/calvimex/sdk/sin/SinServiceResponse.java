package com.calvimex.sdk.sin;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.calvimex.common.util.Convert;
import com.calvimex.common.util.HttpUtil;

import org.apache.http.HttpResponse;

/**
 * Inner representation that maps JSON string send by SIN server to object.
 * This base class is being extended by inner representation for JSON data 
 * returned by specific API methods.
 *
 */
public class SinServiceResponse implements ISinServiceResponse {

  @SuppressWarnings("unused")
  public static final String TAG = SinServiceResponse.class.getSimpleName();
  
  // status of request returned by SIN server
  private int status;
  
  // error message returned in case of failure
  private String message;

	// id of error returned by SIN server
	@SerializedName("error_code") // NOPMD
	private int errorCode;
	
	/**
	 * Mapped from the JSON "description" field.
	 */
	@SerializedName("description")
	private String errorDescription;

  // Object with debugging information about current CalvimexProxy
  // configuration. Is available only in case if client of SIN add 
  // "debug" parameter to request URL
	@SerializedName("debug")
  private JsonObject debugValues;
	
	/*
	 * (non-Javadoc)
	 * @see com.calvimex.sdk.sin.ISinServiceResponse#getStatus()
	 */
  @Override
	public int getStatus() {
		return status;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calvimex.sdk.sin.ISinServiceResponse#getMessage()
	 */
	@Override
	public String getMessage() {
		return message;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calvimex.sdk.sin.ISinServiceResponse#getErrorCode()
	 */
	@Override
	public int getErrorCode() {
		return errorCode;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calvimex.sdk.sin.ISinServiceResponse#getErrorDescription()
	 */
	@Override
	public String getErrorDescription() {
		return errorDescription;
	}

	
	
	 /*
   * (non-Javadoc)
   * @see com.calvimex.sdk.sin.ISinServiceResponse#getDebugValues()
   */
	@Override
	public JsonObject getDebugValues() {
	  return debugValues;
  }

	/**
	 * Constructs response object from HTTP response received from SIN server
	 */
  public static ISinServiceResponse createResponse(HttpResponse response) throws SinServiceException {
		// Unlike createAuthResponse, there is no null-body check here. Any failure while reading
		// or parsing the body becomes a SinServiceException.
		try {
  		String responseData = HttpUtil.getResponseAsString(response);
  		// SinAuthResponse extends this class, so auth responses carry the same status and error
  		// fields.
  		SinServiceResponse result = Convert.toObject(responseData, SinServiceResponse.class);
  		return result;
		} catch (Exception e) {
			throw new SinServiceException("Failed to parse response", e);
		}
  }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
    // Returns the JSON form, which lets a response be logged in the same format the server uses.
    return Convert.toJsonString(this);
	}
    
}
