/*
 * Checks that CalvimexWebViewClient fetches http and https pages itself inside
 * shouldInterceptRequest and hands them back as WebResourceResponse objects. Two local servers on
 * free ports serve a page, a 404, a same-host redirect, and a redirect to another host over https
 * that sets a cookie. The https server takes its TLS context from StandInServer.tls(). Once both
 * servers stop, the same URL gives an empty text/plain 502, and a file: URL is left alone with
 * null.
 */
package com.calvimex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalvimexWebViewClientTest {

    @Test
    public void loadsPagesItselfAndFollowsRedirects() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> page(exchange, 200, "<p>hello</p>"));
        server.createContext("/missing", exchange -> page(exchange, 404, "<p>gone</p>"));
        server.createContext("/old", exchange -> {
            exchange.getResponseHeaders().set("Location", "/page");
            // A length of -1 sends no body; close() ends the exchange.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        // A page on another host over https, reached by a redirect that sets a cookie.
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(StandInServer.tls()));
        List<String> cookiesSeen = new CopyOnWriteArrayList<>();
        secure.createContext("/page", exchange -> {
            // String.valueOf turns an absent Cookie header into the text "null", so the list can
            // record that nothing was sent.
            cookiesSeen.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            page(exchange, 200, "<p>hello</p>");
        });
        server.createContext("/away", exchange -> {
            exchange.getResponseHeaders().set("Set-Cookie", "id=1");
            exchange.getResponseHeaders().set("Location", "https://localhost:" + secure.getAddress().getPort() + "/page");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        secure.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        CalvimexWebViewClient client = new CalvimexWebViewClient();
        try {
            for (String url : new String[]{base + "/page", base + "/old", base + "/away"}) {
                WebResourceResponse page = client.shouldInterceptRequest(view, url);
                // Mime type and encoding are split out of the Content-Type "text/html;
                // charset=utf-8" that page() sets.
                assertEquals("text/html", page.getMimeType());
                assertEquals("utf-8", page.getEncoding());
                assertEquals("<p>hello</p>", new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
            }
            // Only /away reaches the https server, once, and that request carries no Cookie
            // header.
            assertEquals(List.of("null"), cookiesSeen);

            WebResourceResponse missing = client.shouldInterceptRequest(view, base + "/missing");
            // A non-2xx answer is passed on with its own status and body, not replaced.
            assertEquals(404, missing.getStatusCode());
            assertEquals("<p>gone</p>", new String(missing.getData().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
            secure.stop(0);
        }

        // Both servers are stopped, so the connection fails. The client answers with an empty 502
        // instead of throwing or returning null.
        WebResourceResponse unreachable = client.shouldInterceptRequest(view, base + "/page");
        assertEquals("text/plain", unreachable.getMimeType());
        assertEquals(0, unreachable.getData().available());
        assertEquals(502, unreachable.getStatusCode());
        // null tells the WebView to load the URL itself, and that is the outcome for a non-http
        // scheme.
        assertNull(client.shouldInterceptRequest(view, "file:///sdcard/page.html"));
    }

    /**
     * The length passed to sendResponseHeaders must be the UTF-8 byte count, not the character
     * count, because it fixes Content-Length.
     */
    private static void page(HttpExchange exchange, int status, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
