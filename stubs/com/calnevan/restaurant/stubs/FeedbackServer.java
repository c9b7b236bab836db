// Stand-in for the app's own backend, written for the tests and the app's start: not the real
// service. A tiny HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers the feedback
// path: 401 without a bearer token, 200 with an empty JSON object otherwise. It keeps every
// request it receives (path, token, body) so a test can read them.
package com.calnevan.restaurant.stubs;

import com.calnevan.restaurant.common.api.Env;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackServer {

    /** One received request; token is null when no bearer token came with it. */
    public static final class Request {
        public final String path;
        public final String token;
        public final String body;

        Request(String path, String token, String body) {
            this.path = path;
            this.token = token;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();

    private FeedbackServer(int port, String basePath) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(basePath + "feedback", this::handle);
        server.start();
    }

    /** Starts on the host port of Env.current.apiBaseUrl. */
    public static FeedbackServer start() throws IOException {
        URI uri = URI.create(Env.Companion.getCurrent().getApiBaseUrl());
        return new FeedbackServer(uri.getPort(), uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/");
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring("Bearer ".length()) : null;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(new Request(exchange.getRequestURI().getPath(), token, body));
        }
        if (token == null || token.isEmpty()) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
