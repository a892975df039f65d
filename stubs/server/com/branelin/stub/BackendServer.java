/*
 * Stand-in for the SDK's back-end servers (SDK, pay, analytics and ad servers), for the tests and the
 * example only. A plain JDK HTTP server on the loopback address; the port is the one that
 * src/main/assets/sdkinfo.res names. Each area's routes live in their own class and register here.
 */
package com.branelin.stub;

import com.base.util.io.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    public static final int PORT = 38217;

    /** Answers one request: the reply body, or null for 404. */
    public interface Route {
        String answer(HttpExchange exchange, String body) throws Exception;
    }

    /** Every request seen, as "path body", for tests that check what reached the server. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    /** The server's own thread, which stop() has run HttpServer.stop on. */
    private volatile Thread dispatcher;

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/stand-in/stop", exchange -> {
            dispatcher = Thread.currentThread();
            server.stop(0);
        });
    }

    /** The stand-in with every area's routes, started. */
    public static BackendServer startAll() throws IOException {
        BackendServer s = new BackendServer();
        // each area's routes class registers here, one line each
        SdkRoutes.register(s);
        AnalyticsRoutes.register(s);
        AdRoutes.register(s);
        PayRoutes.register(s);
        return s.start();
    }

    public void route(String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                String body = FileUtils.readFileAsString(exchange.getRequestBody());
                requests.add(exchange.getRequestURI().getPath() + " " + body);
                String reply = route.answer(exchange, body);
                byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    /**
     * Stops the server on its own thread: HttpServer.stop from another thread can miss a connection
     * it accepts while closing the others, and that client then waits out its read timeout.
     */
    public void stop() {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
            s.getOutputStream().write("GET /stand-in/stop HTTP/1.1\r\nHost: stand-in\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            s.getInputStream().read();
        } catch (IOException closedByTheStop) {
        }
        try {
            dispatcher.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
