// Stand-in for the two servers that the app names and that can't be had here, both on this
// machine (stubs/hosts points ads.example and feedback.example at it):
// - the ads server, GET /adrerver/get_all_ads?package_name=..., answers with the JSON file given
//   (app_list.json beside this file unless another is named);
// - the feedback server, POST /lock4whatsapp/feedback, keeps and prints each form it receives.
// Both speak HTTPS with the self-signed key in stub-tls.p12 beside this file (password stubpass),
// which the tests and the start trust through -Djavax.net.ssl.trustStore.
// Run alone: java stubs/server/StubServers.java [ads-json-file]
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    public static final int ADS_PORT = 8080;
    public static final int FEEDBACK_PORT = 10316;

    /** The file the ads server answers with. */
    public volatile Path adsData;
    /** Each feedback form received, its fields by name. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final HttpServer adsServer;
    private final HttpServer feedbackServer;

    private StubServers(Path adsData) throws IOException, GeneralSecurityException {
        this.adsData = adsData;
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/stub-tls.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        adsServer = https(ADS_PORT, tls);
        adsServer.createContext("/adrerver/get_all_ads", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                if (!"GET".equals(exchange.getRequestMethod()) || query == null || !query.startsWith("package_name=")) {
                    reply(exchange, 400, "bad request");
                } else {
                    reply(exchange, 200, new String(Files.readAllBytes(StubServers.this.adsData), StandardCharsets.UTF_8));
                }
            }
        });
        feedbackServer = https(FEEDBACK_PORT, tls);
        feedbackServer.createContext("/lock4whatsapp/feedback", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    reply(exchange, 405, "POST only");
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> form = new LinkedHashMap<>();
                for (String field : body.split("&")) {
                    String[] pair = field.split("=", 2);
                    form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                            pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
                }
                feedback.add(form);
                System.out.println("feedback received: " + form);
                reply(exchange, 200, "ok");
            }
        });
        adsServer.start();
        feedbackServer.start();
    }

    private static HttpsServer https(int port, SSLContext tls) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static StubServers start(Path adsData) throws IOException, GeneralSecurityException {
        return new StubServers(adsData);
    }

    public void stop() {
        adsServer.stop(0);
        feedbackServer.stop(0);
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/server/app_list.json"));
        System.out.println("ads server on 127.0.0.1:" + ADS_PORT + ", feedback server on 127.0.0.1:" + FEEDBACK_PORT);
    }
}
