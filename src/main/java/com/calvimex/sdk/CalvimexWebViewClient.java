/*
 * Intercepts WebView resource requests and fetches http and https URLs itself through
 * HttpURLConnection, sending the user agent stored by setUserAgent. For 301, 302 and 303 it opens
 * one follow-up connection to the Location target. The whole body is buffered in memory and
 * returned as a WebResourceResponse. Malformed URLs, other schemes, or responses without a content
 * type yield null, so WebView loads them itself. Any other failure yields an empty 502 response.
 */
package com.calvimex.sdk;

import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

// Loads http(s) resources requested by a WebView through HttpURLConnection

public class CalvimexWebViewClient extends WebViewClient {
  /**
   * Shared by all instances; stays at its initial value until setUserAgent runs, and every
   * intercepted request sends it.
   */
  public static String userAgentRetrieved = "";
  /**
   * Used as the system property key for the stored user agent.
   */
  public static String userAgent = "User-Agent";

  private static final String TAG = CalvimexWebViewClient.class.getSimpleName();
  /**
   * Upper bound on the initial capacity of the response buffer, not on the size of the body.
   */
  private static final int CHUNK_BUFFER_SIZE = 32768;


  /**
   * Synchronized because the list is static and shared; a connection is added once its response is
   * built and removed after it is disconnected.
   */
  private static List<HttpURLConnection> urlConnections = Collections.synchronizedList(new ArrayList<HttpURLConnection>());

  /**
   * Compares the scheme case-insensitively, so "HTTPS" passes; schemes such as file or data fail
   * and fall through to WebView.
   */
  private static final boolean isValidUrl(URL url) {
    String scheme = url.getProtocol();
    return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
  }

  /**
   * Retrieve and hold user agent from the web view's settings in System properties
   *
   * @param settings webview settings - retrieved where WebView is loaded
   */
  public static void setUserAgent(WebSettings settings) {
    // Stored as a process-wide system property, then read back into the static field that every
    // request uses.
    System.setProperty(userAgent, settings.getUserAgentString());
    userAgentRetrieved = System.getProperty(userAgent);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    WebResourceResponse result = null;
    boolean redirected = false;
    HttpURLConnection redirectConnection = null;

    try {
      URL myUrl = new URL(url);

      if (isValidUrl(myUrl)) {
        // originalConn keeps the first connection so that it can still be disconnected after conn
        // is replaced by the redirect target.
        HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
        HttpURLConnection originalConn = conn;

        conn.setInstanceFollowRedirects(true);

        conn.setRequestProperty("User-Agent", userAgentRetrieved);

        // This call sends the request; the branch below acts only on 301, 302 and 303, and only
        // one hop is followed.
        int status = conn.getResponseCode();

        if (status != HttpURLConnection.HTTP_OK) {
          if (status == HttpURLConnection.HTTP_MOVED_TEMP
              || status == HttpURLConnection.HTTP_MOVED_PERM
              || status == HttpURLConnection.HTTP_SEE_OTHER) {

            // get redirect url from "location" header field
            String newUrl = conn.getHeaderField("Location");
            // get the cookie to pass on to the redirect target, when it is the same host over https
            String cookies = conn.getHeaderField("Set-Cookie");
            // A missing or relative Location throws MalformedURLException, which the first catch
            // turns into a null result, so WebView loads the page itself.
            URL target = new URL(newUrl);
            boolean sameSecureHost = target.getHost().equalsIgnoreCase(conn.getURL().getHost())
                && "https".equalsIgnoreCase(target.getProtocol());

            // open the new connection and try again
            conn = (HttpURLConnection) target.openConnection();
            if (sameSecureHost) {
              conn.setRequestProperty("Cookie", cookies);
            }
            conn.setRequestProperty("User-Agent", userAgentRetrieved);
            redirected = true;
            redirectConnection = conn;
          }
        }


        // After a redirect, conn is the target connection, so the content type, length and body
        // all come from the target.
        String cType = conn.getContentType();
        // the character set, taken from the content type below
        String cEnc = null;
        int connLen = conn.getContentLength();

        if (null != cType) {
          // Example: "text/html; charset=UTF-8" gives cType "text/html" and cEnc "UTF-8"; when the
          // second token has no '=', cEnc keeps it untrimmed, and without a second token cEnc
          // stays null.
          String[] tokens = cType.split(";");
          cType = tokens[0].trim();
          if (null == cEnc && tokens.length > 1) {
            cEnc = tokens[1];
            if (-1 != cEnc.indexOf('=')) {
              cEnc = cEnc.split("=")[1].trim();
            }
          }
        }

        // Chooses the starting buffer size: an unknown or zero length (-1 or 0) gives 2048, 10000
        // stays 10000, and 100000 is capped to 32768.
        connLen = (0 >= connLen) ? 2048 : Math.min(connLen, CHUNK_BUFFER_SIZE);

        // With no content type, nothing is read and result stays null, so WebView makes the
        // request itself.
        if (null != cType) {
          // an error status carries its page in the error stream
          boolean failed = conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST;
          BufferedInputStream bis = new BufferedInputStream(failed ? conn.getErrorStream() : conn.getInputStream());
          ByteArrayBuffer baf = new ByteArrayBuffer(connLen);
          byte[] buffer = new byte[2048];

          // Reads in 2048-byte chunks until end of stream, so the full body sits in memory before
          // WebView sees any of it.
          for (; ; ) {
            int read = bis.read(buffer);
            if (read == -1) {
              break;
            }
            baf.append(buffer, 0, read);
          }

          byte[] plainText = baf.toByteArray();
          InputStream stream = new ByteArrayInputStream(plainText);
          // cEnc may be null when the content type carried no parameter.
          result = new WebResourceResponse(cType, cEnc, stream);
          if (failed) {
            result.setStatusCodeAndReasonPhrase(conn.getResponseCode(), conn.getResponseMessage());
          }

          // Keep track of the connection
          urlConnections.add(conn);
        }

        // The body already lives in a byte array, so disconnecting here does not affect the stream
        // handed to WebView.
        originalConn.disconnect();

        if (redirected) {
          redirectConnection.disconnect();
        }
        urlConnections.remove(conn);
      }
    } catch (MalformedURLException e) {
      Log.i(TAG, "Ignoring URL", e);
    } catch (Exception e) {
      Log.e(TAG, "Failed to handle URL", e);
      // Any failure other than a malformed URL becomes an empty text/plain 502 response, so
      // WebView shows the failure instead of retrying the request itself.
      ByteArrayInputStream empty = new ByteArrayInputStream("".getBytes());
      result = new WebResourceResponse("text/plain","utf-8", HttpURLConnection.HTTP_BAD_GATEWAY, "Bad Gateway", null, empty);
    }

    // A null return tells WebView to load the resource on its own.
    if (result != null) {
      return result;
    } else {
      // WebView will handle the request itself
      return null;
    }
  }

}
