/*
 * Builds, sends and reads Apache HttpClient GET and POST requests, with optional headers, client
 * parameters, gzip handling and retries. get and post fill in an HttpGet or HttpPost, log a text
 * rendering from toString when debug logging is on, then hand the request to execute. execute
 * repeats the call while it throws IOException, up to the given attempt count. getResponseAsString
 * decompresses bodies whose Content-Encoding lists gzip, using Convert.toUncompressedString, and
 * reads other bodies with EntityUtils. post can send its body gzip-compressed through
 * Convert.toCompressedBytes.
 */
package com.calvimex.common.util;

import com.calvimex.common.logging.Log;
import com.calvimex.common.logging.LogLevel;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    public static final String TAG = HttpUtil.class.getSimpleName();

    private HttpUtil() { }

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String ENCODING_GZIP = "gzip";

    // /////////////////////////////////////////////////////////////////////////
    //
    // Common methods ...
    //
    // /////////////////////////////////////////////////////////////////////////

    public static boolean isCompressedEntity(final HttpEntity entity) {
        // A missing Content-Encoding header means not compressed.
        boolean isCompressed = false;
        final Header encoding = entity.getContentEncoding();
        if (encoding != null) {
            // The header can list several codings, such as "gzip, identity". Any element named
            // gzip, in any case, marks the entity as compressed.
            for (HeaderElement element : encoding.getElements()) {
                if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
                    isCompressed = true;
                    break;
                }
            }
        }
        return isCompressed;
    }

    /**
     * The map becomes HttpParams on the request object, not a query string. get and post check for
     * null before calling, because iterating a null map throws.
     */
    public static BasicHttpParams buildParameters(final Map<String, Serializable> parameters) {
        final BasicHttpParams httpParams = new BasicHttpParams();
        for (Map.Entry<String, Serializable> pair : parameters.entrySet()) {
            httpParams.setParameter(pair.getKey(), pair.getValue());
        }
        return httpParams;
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // GET and POST operations ...
    //
    // /////////////////////////////////////////////////////////////////////////

    public static String toString(final HttpRequestBase request, final Map<String, Serializable> parameters) {
        final StringBuilder builder = new StringBuilder();
        builder.append(request.getMethod()).append(" ").append(request.getURI());
        if (parameters != null) {
            char delimiter = '?';
            for (Map.Entry<String, Serializable> entry : parameters.entrySet()) {
                builder.append(delimiter);
                builder.append(entry.getKey()).append('=').append(entry.getValue());
                delimiter = '&';
            }
        }
        for (Header header : request.getAllHeaders()) {
            builder.append("\n").append(header.toString());
        }
        return builder.toString();
    }

    /**
     * Caller headers are added first, in map iteration order. Accept-Encoding: gzip is appended
     * when listeningForCompression is set, and getResponseAsString later undoes any gzip the
     * server applies.
     */
    public static HttpResponse get(HttpClient httpClient,
                                   String url,
                                   Map<String, String> headers,
                                   Map<String, Serializable> parameters,
                                   boolean listeningForCompression,
                                   int numberOfRetries) throws IOException {
        final HttpGet getMethod = new HttpGet(url);
        if (parameters != null) {
            getMethod.setParams(buildParameters(parameters));
        }
        if (headers != null) {
            for (Map.Entry<String,String> entry : headers.entrySet()) {
                getMethod.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (listeningForCompression) {
            getMethod.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
        }
        // The isLoggable check skips building the toString text when debug logging is off.
        if (Log.isLoggable(TAG, LogLevel.DEBUG)) {
            Log.debug(TAG, "Submitting %s", toString(getMethod, parameters));
        }
        return execute(httpClient, getMethod, numberOfRetries);
    }

    public static HttpResponse get(HttpClient httpClient,
                                   String url,
                                   Map<String, Serializable> parameters,
                                   boolean listeningForCompression,
                                   int numberOfRetries) throws IOException {
        return get(httpClient, url, null, parameters, listeningForCompression, numberOfRetries);
    }

    /**
     * With compressRequest set, the body is gzip of the UTF-8 bytes of postData, labelled with
     * Content-Encoding and sent as raw bytes. Otherwise postData goes out as a UTF-8 StringEntity.
     */
    public static HttpResponse post(HttpClient httpClient,
                                    String url,
                                    Map<String, String> headers,
                                    Map<String, Serializable> parameters,
                                    String postData,
                                    boolean compressRequest,
                                    int numberOfRetries) throws IOException {
        final HttpPost postMethod = new HttpPost(url);
        if (parameters != null) {
            postMethod.setParams(buildParameters(parameters));
        }
        if (headers != null) {
            for (Map.Entry<String,String> entry : headers.entrySet()) {
                postMethod.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (compressRequest) {
            postMethod.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
            // ... since we are compressing the entity and at the HTTP level as well ...
            postMethod.addHeader(HEADER_CONTENT_ENCODING, ENCODING_GZIP);
            final byte[] compressedData = Convert.toCompressedBytes(postData);
            postMethod.setEntity(new ByteArrayEntity(compressedData));
        } else {
            postMethod.setEntity(new StringEntity(postData, "UTF-8"));
        }
        if (Log.isLoggable(TAG, LogLevel.DEBUG)) {
            Log.debug(TAG, "Submitting %s", toString(postMethod, parameters));
        }
        return execute(httpClient, postMethod, numberOfRetries);
    }

    /**
     * numberOfRetries is the total number of attempts, raised to at least 1. With 3: each of
     * attempts 1, 2 and 3 decrements the counter, to 2, 1 and 0. A failure on attempt 3 finds 0
     * remaining and rethrows that IOException. Only IOException is retried; any other exception
     * leaves on the first failure.
     */
    public static HttpResponse execute(final HttpClient httpClient, final HttpRequestBase request, int numberOfRetries)
            throws IOException {
        if (numberOfRetries < 1) {
            numberOfRetries = 1;
        }
        int remainingRetries = numberOfRetries;
        while (remainingRetries-- > 0) {
            try {
                Log.debug(TAG, "Http executes[%d] times maxtRetries[%d]", numberOfRetries - remainingRetries, numberOfRetries);
                return httpClient.execute(request);
            } catch (IOException e) {
                Log.info(TAG, "IOException: retries[%d]", numberOfRetries - remainingRetries);
                if (remainingRetries < 1) {
                    throw e;
                }
            }
        }

        // The loop always runs at least once and either returns or rethrows on the last attempt.
        // This throw only satisfies the compiler's need for an exit after the loop.
        throw new IllegalStateException();
    }

    /**
     * Overload without extra headers; it delegates with a null header map, which the full post
     * skips.
     */
    public static HttpResponse post(HttpClient httpClient,
                                    String url,
                                    Map<String, Serializable> parameters,
                                    String postData,
                                    boolean compressRequest,
                                    int numberOfRetries) throws IOException {
        return post(httpClient, url, null, parameters, postData, compressRequest, numberOfRetries);
    }

    /**
     * A response without an entity fails with IOException rather than returning null. A
     * gzip-marked entity is read fully as bytes and inflated into a UTF-8 string. Either path
     * consumes the entity's content.
     */
    public static String getResponseAsString(final HttpResponse response) throws IOException {
        final String responseData;
        final HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new IOException("No HttpEntity entity found");
        } else if (isCompressedEntity(entity)) {
            final byte[] compressedBytes = EntityUtils.toByteArray(entity);
            responseData = Convert.toUncompressedString(compressedBytes);
        } else {
            responseData = EntityUtils.toString(entity);
        }
        return responseData;
    }

}
