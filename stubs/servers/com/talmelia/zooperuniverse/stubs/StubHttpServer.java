/*
 * Stand-in for the app's web server (https://zooper-server.example/zooper-universe/...), for tests only.
 * A plain file server on the JDK's com.sun.net.httpserver (HTTPS): GET/HEAD /<path> answers the file root/<path>
 * (e.g. /zooper-universe/server-config/widgetList.json -> root/zooper-universe/server-config/widgetList.json),
 * a missing file or a directory answers 404, a path with ".." answers 400. No canned answers.
 * Listens on 127.0.0.1:443; the tests' hosts file (stubs/hosts) maps the app's host name there. Its key and
 * self-signed certificate for zooper-server.example are in stubs/tls/zooper-server.p12 (password "stubpass"),
 * which surefire also gives the test JVM as its trust store.
 */
package com.talmelia.zooperuniverse.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubHttpServer {

    public static final int PORT = 443;
    private static final char[] PASSWORD = "stubpass".toCharArray();

    private final HttpsServer server;
    private final ExecutorService executor;

    private StubHttpServer(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts serving the files below {@code root} on 127.0.0.1:443 and returns the running server. */
    public static StubHttpServer start(File root) throws IOException, GeneralSecurityException {
        final File base = root.getCanonicalFile();
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        ExecutorService executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(base, exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(executor);
        server.start();
        return new StubHttpServer(server, executor);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/tls/zooper-server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void serve(File base, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        boolean head = "HEAD".equals(method);
        if (!head && !"GET".equals(method)) {
            send(exchange, 405, "text/plain", "method not allowed\n".getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path == null || path.contains("..") || path.contains("\\")) {
            send(exchange, 400, "text/plain", "bad path\n".getBytes(StandardCharsets.UTF_8), head);
            return;
        }
        File file = new File(base, path).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8), head);
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()), head);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body, boolean head)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (head) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
