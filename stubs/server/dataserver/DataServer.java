// Stand-in for the app's data server, which can't be had here. It serves the files beside it in
// stubs/ on every request: the AES-encrypted channel list, stats and ping, signed stream tokens,
// encrypted .php stream pages, pages to scrape, and the free apps list. Start it with
// `java dataserver.DataServer [port]`; by default it listens on 8080, the port of AppConfig's URLs.
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataServer {
    /** The keys and the signing secret that the app shares with its server. */
    static final String CHANNEL_KEY = "AsaChannelKey016";
    static final String STREAM_KEY = "AsaStreamKey0016";
    static final String SIGN_SECRET = "asatv-sign-secret";

    public final AtomicInteger statsHits = new AtomicInteger();
    public final AtomicInteger pingHits = new AtomicInteger();
    /** The last token that /stats or /token answered. */
    public volatile String lastToken;

    private final HttpServer server;
    private final File dataDir;

    public DataServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body;
                int status = 200;
                try {
                    body = answer(path, query(exchange.getRequestURI().getRawQuery()));
                } catch (Exception e) {
                    body = e.getMessage();
                    status = e instanceof SecurityException ? 403 : 404;
                }
                byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String path, Map<String, String> query) throws Exception {
        if (path.equals("/channels")) {
            return encrypt(data("channels.json"), CHANNEL_KEY);
        } else if (path.equals("/stats")) {
            statsHits.incrementAndGet();
            return newToken();
        } else if (path.equals("/ping")) {
            pingHits.incrementAndGet();
            return "pong";
        } else if (path.startsWith("/token/")) {
            checkSignature(path, query);
            return newToken();
        } else if (path.startsWith("/stream/") && path.endsWith(".php")) {
            return encrypt(streamUrl(path, "/stream/", ".php"), STREAM_KEY);
        } else if (path.startsWith("/page/") && path.endsWith(".html")) {
            String name = path.substring("/page/".length(), path.length() - ".html".length());
            return "<html><body><p>Preview: <a href=\"" + baseUrl() + "/live/" + name + "-preview.m3u8\">low</a></p>"
                    + "<video src=\"" + streamUrl(path, "/page/", ".html") + "\"></video></body></html>";
        } else if (path.equals("/apps")) {
            return data("apps.json");
        }
        throw new IOException("no such page: " + path);
    }

    /** The stream of the channel named in path between prefix and suffix. */
    private String streamUrl(String path, String prefix, String suffix) {
        return baseUrl() + "/live/" + path.substring(prefix.length(), path.length() - suffix.length()) + ".m3u8";
    }

    /** A data file, with the URLs of port 8080 pointed at the port this server listens on. */
    private String data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("http://localhost:8080", baseUrl());
    }

    private String newToken() {
        lastToken = UUID.randomUUID().toString().replace("-", "");
        return lastToken;
    }

    /** Refuses a signature that is missing, expired or not the hash of the secret, path and expiry. */
    private static void checkSignature(String path, Map<String, String> query) throws Exception {
        String expiry = query.get("e");
        String hash = query.get("st");
        if (expiry == null || hash == null || Long.parseLong(expiry) < System.currentTimeMillis() / 1000) {
            throw new SecurityException("expired or unsigned");
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((SIGN_SECRET + path + expiry).getBytes(StandardCharsets.UTF_8));
        if (!Base64.getUrlEncoder().withoutPadding().encodeToString(md5).equals(hash)) {
            throw new SecurityException("bad signature");
        }
    }

    private static String encrypt(String text, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        DataServer server = new DataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs"));
        System.out.println("Data server on " + server.baseUrl());
    }
}
