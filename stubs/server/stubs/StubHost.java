/*
 * The shared host of the stand-in servers used by the tests and the launcher. It is no real server:
 * stubs/hosts (jdk.net.hosts.file) points every host the app and the SDK name at 127.0.0.1, and this
 * class answers there on port 80 (http) and 443 (https), handing each request to the stand-in routed
 * for its Host header.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubHost {

    private static final char[] PASSWORD = "stubhost".toCharArray();
    private static final Path DIR = Paths.get("target", "stubs");

    /*
     * Robolectric may load this class once per sandbox, but the ports are the JVM's: the state lives
     * in the system properties, and holds only JDK types, which every class loader shares.
     */
    private static final String STATE = "stubs.StubHost.state";

    private final Map<String, HttpHandler> routes;
    private final List<HttpServer> servers;
    private final SSLContext tls;
    private final ExecutorService executor;

    @SuppressWarnings("unchecked")
    private StubHost(Object[] state) {
        routes = (Map<String, HttpHandler>) state[0];
        servers = (List<HttpServer>) state[1];
        tls = (SSLContext) state[2];
        executor = (ExecutorService) state[3];
    }

    public static synchronized StubHost start() throws Exception {
        synchronized (System.getProperties()) {
            Object[] state = (Object[]) System.getProperties().get(STATE);
            if (state == null) {
                SSLContext tls = trust(hosts());
                ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
                    Thread thread = new Thread(runnable, "stub-host");
                    thread.setDaemon(true);
                    return thread;
                });
                state = new Object[] {new ConcurrentHashMap<String, HttpHandler>(), new ArrayList<HttpServer>(), tls, executor};
                StubHost host = new StubHost(state);
                // the internet as a device reaches it: the SDK's connectivity check (ReactiveNetwork's walled garden) gets its 204
                host.route("clients3.google.com", exchange -> exchange.sendResponseHeaders(204, -1));
                try {
                    host.bind();
                } catch (IOException e) {
                    host.setDown(true);
                    throw e;
                }
                System.getProperties().put(STATE, state);
            }
            return new StubHost(state);
        }
    }

    /** Hands the requests for this host name (any port) to the handler, in place of any earlier one. */
    public void route(String host, HttpHandler handler) {
        routes.put(host.toLowerCase(Locale.ROOT), handler);
    }

    /** Down: both ports closed, so every host refuses connections; up: listening again. */
    public void setDown(boolean down) throws IOException {
        synchronized (servers) {
            if (down) {
                for (HttpServer server : servers) {
                    server.stop(0);
                }
                servers.clear();
            } else if (servers.isEmpty()) {
                bind();
            }
        }
    }

    /** Binds both ports; from a daemon thread, so that the servers' threads are daemons too and never hold the JVM. */
    private void bind() throws IOException {
        synchronized (servers) {
            Future<?> bound = executor.submit(() -> {
                for (int port : new int[] {80, 443}) {
                    HttpServer server;
                    if (port == 80) {
                        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                    } else {
                        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                        ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls));
                    }
                    server.createContext("/", this::dispatch);
                    server.setExecutor(executor);
                    server.start();
                    servers.add(server);
                }
                return null;
            });
            try {
                bound.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IOException("cannot listen on 127.0.0.1:80 and :443", e.getCause());
            }
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        HttpHandler handler = routes.get(host);
        try {
            if (handler != null) {
                handler.handle(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The host names of the hosts file the JVM resolves with. */
    static List<String> hosts() throws IOException {
        Path file = Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        List<String> hosts = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                hosts.add(words[i]);
            }
        }
        return hosts;
    }

    /**
     * Makes a self-signed certificate for every host with keytool, serves it, and makes the JVM
     * trust it: the trust store properties for code that builds its own context, the default
     * context and the default HTTPS socket factory for code that takes those.
     */
    private static SSLContext trust(List<String> hosts) throws Exception {
        Files.createDirectories(DIR);
        // files of this JVM only (another may run beside it), gone when it ends
        Path keys = Files.createTempFile(DIR, "stubhost", ".p12"), log = Paths.get(keys + ".log");
        Path trustFile = Paths.get(keys.toString().replace("stubhost", "truststore"));
        for (Path file : new Path[] {keys, log, trustFile}) {
            file.toFile().deleteOnExit();
        }
        Files.delete(keys);
        StringBuilder names = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : hosts) {
            names.append(",dns:").append(host);
        }
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stubhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub host", "-ext", names.toString(), "-storetype", "PKCS12",
                "-keystore", keys.toString(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(Files.readAllBytes(log)));
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            keyStore.load(in, PASSWORD);
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stubhost", keyStore.getCertificate("stubhost"));
        try (OutputStream out = Files.newOutputStream(trustFile)) {
            trustStore.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // The JDK's TLS tables (named groups) are built once, on the first engine: build them now, before
        // Robolectric puts Conscrypt first among the providers (whose EC parameters they cannot take).
        context.createSSLEngine();
        return context;
    }
}
