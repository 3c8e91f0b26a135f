/*
 * Serves every path from one handler that turns the request into a single line. The handler stores
 * that line in received for the tests to compare and echoes it back as the body, so a caller sees
 * exactly what method, query, content type, test header and body arrived.
 */
package com.elrazo.net.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on 127.0.0.1 for the example and the tests. It records each request as
 * "METHOD uri|content type|X-Test header|body" and answers with that line; /404 answers 404 and
 * /slow answers after two seconds.
 */
public class LoopbackServer {

    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void answer(HttpExchange exchange) throws IOException {
        // getFirst yields null for an absent header, which the line prints as the text null.
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|"
                + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                + exchange.getRequestHeaders().getFirst("X-Test") + "|"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(line);
        // The path excludes the query, so /404?k=v still answers 404.
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/slow")) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        byte[] body = line.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(path.equals("/404") ? 404 : 200, body.length);
        // The body length was sent ahead in the headers, so exactly these bytes must follow.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } catch (IOException e) {
            // the client gave up waiting
        }
    }

    public void stop() {
        server.stop(0);
    }
}
