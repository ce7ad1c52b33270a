/*
 * Runs one HTTPS server on a fixed local port, and start registers its three paths before starting
 * it. The handlers record each licence request body and each collected event in synchronized
 * lists, because the server's threads write to them while the accessors hand back copies. The stop
 * method ends the server without waiting for open exchanges.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the two servers the SDK talks to, on 127.0.0.1:443 over TLS with the build's
 * self-signed certificate (the key store named by javax.net.ssl.trustStore):
 * <ul>
 * <li>the SIN licence server, which always refuses: {@code POST /v1/auth} reads the request and
 * answers 403, whatever it holds;</li>
 * <li>the analytics collector: {@code POST /v1/clientdata} reads the gzip JSON envelope, keeps
 * every event in it and answers 200 with the client IP address it saw.</li>
 * </ul>
 * Both answer {@code GET /v1/status}. The hosts file in stubs/ points their names here.
 */
public final class StandInServer {
    private final HttpsServer server;
    private final List<JsonObject> licenceRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> receivedEvents = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger envelopes = new AtomicInteger();

    private StandInServer(HttpsServer server) {
        this.server = server;
    }

    /** TLS with the build's self-signed certificate, which the test JVM trusts. */
    public static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    public static StandInServer start() throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        StandInServer standIn = new StandInServer(https);
        https.createContext("/v1/auth", standIn::refuseLicence);
        https.createContext("/v1/clientdata", standIn::collect);
        https.createContext("/v1/status", exchange -> answer(exchange, 200, status(200)));
        https.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The licence requests received, as the JSON the SDK sent. */
    public List<JsonObject> licenceRequests() {
        return new ArrayList<>(licenceRequests);
    }

    /** How many envelopes the collector has received. */
    public int envelopeCount() {
        return envelopes.get();
    }

    /** Every event received by the collector, each with the "session" it was sent under. */
    public List<JsonObject> receivedEvents() {
        return new ArrayList<>(receivedEvents);
    }

    private void refuseLicence(HttpExchange exchange) throws IOException {
        licenceRequests.add(readJson(exchange));
        JsonObject refusal = status(403);
        refusal.addProperty("error_code", 1002);
        refusal.addProperty("message", "License invalid");
        answer(exchange, 403, refusal);
    }

    private void collect(HttpExchange exchange) throws IOException {
        JsonObject envelope = readJson(exchange);
        envelopes.incrementAndGet();
        for (JsonElement session : envelope.getAsJsonArray("session_list")) {
            String sessionId = session.getAsJsonObject().get("id").getAsString();
            JsonArray events = session.getAsJsonObject().getAsJsonArray("event_list");
            for (JsonElement event : events) {
                JsonObject received = event.getAsJsonObject().deepCopy();
                received.addProperty("session", sessionId);
                receivedEvents.add(received);
            }
        }
        JsonObject client = new JsonObject();
        client.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        JsonObject answer = status(200);
        answer.add("client", client);
        answer(exchange, 200, answer);
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        InputStream body = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        try (InputStream in = body) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static JsonObject status(int status) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json;
    }

    private static void answer(HttpExchange exchange, int code, JsonObject json) throws IOException {
        byte[] body = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
