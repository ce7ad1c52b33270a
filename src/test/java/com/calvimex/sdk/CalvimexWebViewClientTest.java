package com.calvimex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CalvimexWebViewClientTest {

    @Test
    public void loadsPagesItselfAndFollowsRedirects() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "<p>hello</p>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/old", exchange -> {
            exchange.getResponseHeaders().set("Location", "/page");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        CalvimexWebViewClient client = new CalvimexWebViewClient();
        try {
            for (String url : new String[]{base + "/page", base + "/old"}) {
                WebResourceResponse page = client.shouldInterceptRequest(view, url);
                assertEquals("text/html", page.getMimeType());
                assertEquals("utf-8", page.getEncoding());
                assertEquals("<p>hello</p>", new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop(0);
        }

        WebResourceResponse unreachable = client.shouldInterceptRequest(view, base + "/page");
        assertEquals("text/plain", unreachable.getMimeType());
        assertEquals(0, unreachable.getData().available());
        assertNull(client.shouldInterceptRequest(view, "file:///sdcard/page.html"));
    }
}
