package com.lanlatia.stubs;

// Stand-in for the app's API server (POST /api) and the ip-api.com geo look-up (GET /json):
// one small local HTTP server that answers from the files in its data directory, re-read on
// every request, and serves the images that the data names (GET /images/NAME).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ApiStubServer {

    private final Path dataDir;
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private HttpServer server;

    public ApiStubServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public int start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api", exchange -> answer(exchange, () -> api(readForm(exchange))));
        server.createContext("/json", exchange -> answer(exchange, () -> geo(exchange.getRemoteAddress().getAddress().getHostAddress())));
        server.createContext("/images/", exchange -> {
            Path file = dataDir.resolve("images").resolve(exchange.getRequestURI().getPath().substring("/images/".length()));
            if (Files.isRegularFile(file)) send(exchange, 200, "image/png", Files.readAllBytes(file));
            else send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private JSONObject api(Map<String, String> form) throws Exception {
        JSONObject answer = new JSONObject();
        String action = form.get("action");
        if ("app_data".equals(action)) {
            if (Files.readAllLines(dataDir.resolve("blocked_devices.txt")).contains(form.get("device_id"))) {
                return answer.put("status", "device_blocked").put("message", "device " + form.get("device_id") + " is blocked");
            }
            String appData = new String(Files.readAllBytes(dataDir.resolve("app_data.json")), StandardCharsets.UTF_8);
            return answer.put("status", "success").put("result", new JSONObject(appData.replace("${BASE_URL}", url())));
        } else if ("contact".equals(action)) {
            if (isEmpty(form.get("description")) || isEmpty(form.get("email"))) {
                return answer.put("status", "error").put("message", "description and email are required");
            }
            synchronized (contacts) {
                contacts.add(form);
            }
            return answer.put("status", "success").put("message", "Thanks, your message has been received.");
        }
        return answer.put("status", "error").put("message", "unknown action");
    }

    private JSONObject geo(String address) throws Exception {
        JSONObject answer = new JSONObject();
        for (String line : Files.readAllLines(dataDir.resolve("countries.txt"))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && parts[0].equals(address)) {
                // A known address gets only query and countryCode, with no status field, whereas
                // ip-api.com also sends status success with the country name and other location
                // fields.
                return answer.put("query", address).put("countryCode", parts[1]);
            }
        }
        // ip-api.com answers a loopback or private address with status fail and a message naming
        // the reserved or private range; here such an address succeeds when countries.txt lists
        // it.
        return answer.put("status", "fail").put("query", address).put("message", "no country for " + address);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // A data file that cannot be read or parsed gives a 500 with the error as the body.
    private static void answer(HttpExchange exchange, Callable<JSONObject> job) throws IOException {
        try {
            send(exchange, 200, "application/json; charset=utf-8", job.call().toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
