// Stand-in for the app's web service (apps.example /apps/appfeedback.php and /apps/referrer.php),
// which can't be reached here. JDK only; run with: java stubs/server/WebServiceStub.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1 that accepts POSTs on the two service paths, keeps each body as text
 * in arrival order, prints it, and answers 200 with a JSON acknowledgement. Other paths get 404.
 *
 * System properties: webservice.port (default 443), webservice.keystore (default
 * target/webservice.p12, PKCS12), webservice.storepass (default changeit).
 */
public final class WebServiceStub {

    public static final String FEEDBACK_PATH = "/apps/appfeedback.php";
    public static final String REFERRER_PATH = "/apps/referrer.php";

    /** One received post: the request path and the body text. */
    public static final class Post {
        private final String path;
        private final String body;

        Post(String path, String body) {
            this.path = path;
            this.body = body;
        }

        public String path() {
            return path;
        }

        public String body() {
            return body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<Post> posts = new ArrayList<>();

    private WebServiceStub(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts the server with the settings from the system properties and returns it. */
    public static WebServiceStub start() throws IOException, GeneralSecurityException {
        int port = Integer.getInteger("webservice.port", 443);
        String keystorePath = System.getProperty("webservice.keystore", "target/webservice.p12");
        char[] storepass = System.getProperty("webservice.storepass", "changeit").toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, storepass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, storepass);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer httpsServer = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        ExecutorService executor = Executors.newCachedThreadPool();
        httpsServer.setExecutor(executor);

        final WebServiceStub stub = new WebServiceStub(httpsServer, executor);
        httpsServer.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        httpsServer.start();
        return stub;
    }

    /** The port actually bound. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A snapshot of the posts received so far, in arrival order. */
    public List<Post> getPosts() {
        synchronized (posts) {
            return Collections.unmodifiableList(new ArrayList<>(posts));
        }
    }

    /** Stops the server, letting a reply still on its way finish first. */
    public void stop() {
        server.stop(1);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!FEEDBACK_PATH.equals(path) && !REFERRER_PATH.equals(path)) {
            drain(exchange);
            respond(exchange, 404, "{\"status\":\"error\",\"message\":\"not found\"}");
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int count;
        synchronized (posts) {
            posts.add(new Post(path, body));
            count = posts.size();
        }
        System.out.println("POST " + path + " " + body);
        System.out.flush();
        respond(exchange, 200, "{\"status\":\"ok\",\"path\":\"" + path + "\",\"bytes\":"
                + body.getBytes(StandardCharsets.UTF_8).length + ",\"received\":" + count + "}");
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void drain(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** Starts the server and keeps running until the process is stopped. */
    public static void main(String[] args) throws Exception {
        final WebServiceStub stub = start();
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            stub.stop();
            stopped.countDown();
        }));
        System.out.println("WebServiceStub listening on https://127.0.0.1:" + stub.getPort()
                + " (" + FEEDBACK_PATH + ", " + REFERRER_PATH + ")");
        System.out.flush();
        stopped.await();
    }
}
