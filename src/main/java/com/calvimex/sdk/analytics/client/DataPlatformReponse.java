/*
 * Holds a data platform reply parsed from an HTTP response body: status, message, error code and
 * description, a warning, and a "client" object of configuration values. createResponse reads the
 * body, returns null when there is none, and wraps JSON syntax and I/O failures in
 * DataPlatformException. getConfigurationValue looks up a parameter's key in the client object and
 * converts the value to int or String according to the parameter's declared type.
 */
package com.calvimex.sdk.analytics.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.calvimex.common.logging.Log;
import com.calvimex.common.util.Convert;
import com.calvimex.common.util.HttpUtil;
import com.calvimex.sdk.analytics.DataPlatformException;
import com.calvimex.sdk.analytics.IDataPlatformResponse;
import com.calvimex.sdk.sin.Parameter;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.HttpResponse;

public class DataPlatformReponse implements IDataPlatformResponse {
    public static final String TAG = DataPlatformClient.class.getSimpleName();

    private int status;
    
    private String message;

    /**
     * JSON names differ from the field names here, so SerializedName maps them; status and message
     * are matched by their field names.
     */
    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("description")
    private String errorDescription;

    @SerializedName("warning")
    private String warningMessage;
    
    /**
     * Kept as a raw JsonObject so each value can be converted later, according to the type of the
     * parameter that asks for it.
     */
    @SerializedName("client")
    private JsonObject configuration;

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String getWarningMessage() {
        return warningMessage;
    }

    public static IDataPlatformResponse createResponse(HttpResponse response) throws DataPlatformException {
        // Declared outside the try so the parse-failure message below can include the raw body.
        String responseData = null;
        try {
            responseData = HttpUtil.getResponseAsString(response);
            if( responseData == null ) {
                Log.debug(TAG, "DataPlatform client responseData is null, DataPlatformResponse createResponse() exits.");
                return null;
            }
            Log.debug(TAG, "DataPlatformRespons createResponse() starts, responseData[%s]", responseData.toString());
            // A JsonSyntaxException from this parse becomes a DataPlatformException that carries
            // the body text.
            DataPlatformReponse result = Convert.toObject(responseData, DataPlatformReponse.class);
            Log.debug(TAG, "DataPlatformRespons createAuthResponse(), result.configuration[%s]", result.toString());
            return result;
        }
        catch (JsonSyntaxException jse) {
            throw new DataPlatformException( "Failed to parse response: " + responseData, jse );
        }
        catch (IOException e) {
            throw new DataPlatformException( "Failed to get HTTP response data", e);
        }
    }

    @Override
    public String toString() {
        // Renders the parsed fields as JSON, which is what the debug log in createResponse prints.
        return Convert.toJsonString( this );
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getConfigurationValue(Parameter parameter) {
        Serializable result = null;
        // Used only in the verbose log output, not in the lookup itself.
        String ipAddressKey = Parameter.CLIENT_IP_ADDRESS.key; 
        Log.verbose(TAG, "DataPlatformResponse getConfigurationValue() starts: group[%s] key[%s] parameter.key[%s] ipAddressKey[%s]", parameter.group, parameter.group.key, parameter.key, ipAddressKey);
        if( configuration != null ) {
            Log.verbose(TAG, "DataPlatformResponse getConfigurationValue() starts: configuration[%s] ipAddressKey[%s]", configuration.entrySet().toString(), ipAddressKey);
        }
        else {
            Log.verbose(TAG, "DataPlatformResponse getConfigurationValue() starts: configuration==null");
        }
        // A value is read only when the configuration holds the parameter's key; otherwise the
        // result is null.
        if( configuration != null && configuration.has( parameter.key ) ) {
            Log.verbose(TAG, "DataPlatformResponse getConfigurationValue(): configuration.has parameter.key[%s], configuration.get[%s]", parameter.key, configuration.get(ipAddressKey));
            JsonElement valueElement = configuration.get(parameter.key);
            // Only int and String parameter types yield a value; any other type returns null even
            // when the key is present.
            if( parameter.type == int.class ) {
                result = valueElement.getAsInt();
            }
            else if( parameter.type == String.class ) {
                Log.verbose(TAG, "valueElement[%s]", valueElement.getAsString());
                result = valueElement.getAsString();
            }
        }
        // The cast is unchecked, so the caller's T must match parameter.type; an int parameter
        // comes back boxed as Integer, and a mismatched T fails with ClassCastException at the
        // caller.
        return (T)result;
    }

}
