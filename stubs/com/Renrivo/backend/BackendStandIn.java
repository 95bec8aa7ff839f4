/*
 * A stand-in for the app's backend server (the real one can't be had): a small HTTP/1.1 server on localhost that
 * serves one site's data from a JSON data file and keeps what is posted to it (push subscriptions, Airdentify range).
 * The web tokens it issues at sign-in stay valid; a signed-in request gets its account's UAC groups, one without a token
 * the visitors' groups, and a token of its own may be renewed (type "Tobit").
 * Routes: see route(). Every request is recorded for tests.
 */
package com.Renrivo.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BackendStandIn {

    /** Base URL that the data file uses for its own pages; replaced by the real one when served. */
    private static final String DATA_BASE_URL = "http://localhost:8089";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ServerSocket serverSocket;
    private final JsonObject data;
    private final String siteId;
    private final JsonArray pushes;
    private int airdentifyRange;
    private final Map<String, JsonObject> issuedTokens = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile Map<String, String> lastHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private BackendStandIn(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        siteId = data.get("siteId").getAsString();
        pushes = data.has("push") ? data.getAsJsonArray("push").deepCopy() : new JsonArray();
        airdentifyRange = data.getAsJsonObject("airdentify").get("range").getAsInt();
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static BackendStandIn start(int port, File dataFile) throws IOException {
        final BackendStandIn server = new BackendStandIn(port, dataFile);
        Thread acceptor = new Thread(server::acceptLoop, "backend-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    /** Every request so far as method + " " + path (with query). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Headers of the last request (names case-insensitive). */
    public Map<String, String> lastHeaders() {
        return lastHeaders;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File file = new File(args.length > 1 ? args[1] : "stubs/backend/sample-site.json");
        BackendStandIn server = start(port, file);
        System.out.println("Backend stand-in serving " + file + " at " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> handle(socket), "backend-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            String method = line[0];
            String target = line[1];
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            byte[] body = new byte[headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0];
            for (int n = 0, r; n < body.length && (r = in.read(body, n, body.length - n)) > 0; n += r) ;
            requests.add(method + " " + target);
            lastHeaders = headers;

            Response res;
            synchronized (this) {
                res = route(method, target, new String(body, StandardCharsets.UTF_8), headers.get("Authorization"));
            }
            OutputStream out = s.getOutputStream();
            String head = "HTTP/1.1 " + res.status + " " + reason(res.status) + "\r\n"
                    + "Content-Type: " + res.type + "\r\n"
                    + "Content-Length: " + res.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equals("HEAD")) out.write(res.body);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private Response route(String method, String target, String body, String authorization) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
        boolean get = method.equals("GET"), post = method.equals("POST");

        if (path.startsWith("/page/") && (get || method.equals("HEAD"))) {
            String html = "<!DOCTYPE html><html><head><title>" + path + "</title></head>"
                    + "<body><h1>" + path + "</h1><p>" + target + "</p></body></html>";
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (get && path.equals("/" + siteId + ".apk")) {
            return new Response(200, "application/vnd.android.package-archive",
                    data.get("apk").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        if (post && path.equals("/login")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject renewed = req.has("type") && req.get("type").getAsString().equals("Tobit") && req.has("token")
                    && !req.get("token").isJsonNull() ? issuedTokens.get(req.get("token").getAsString()) : null;
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (req.has("user") ? matches(req, "user", account.get("user")) && matches(req, "password", account.get("password"))
                        : renewed == account || req.has("type") && matches(req, "token", account.getAsJsonObject("tokens").get(req.get("type").getAsString()))) {
                    String token = UUID.randomUUID().toString();
                    issuedTokens.put(token, account);
                    String personId = account.get("personId").getAsString();
                    JsonObject answer = new JsonObject();
                    answer.addProperty("webToken", token);
                    answer.addProperty("personId", personId);
                    return json(answer);
                }
            }
            return new Response(401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
        if (get && path.equals("/account")) {
            String key = query.containsKey("personId") ? "personId" : "rfid";
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (query.containsKey(key) && account.get(key).getAsString().equals(query.get(key))) {
                    JsonObject answer = new JsonObject();
                    answer.add("personId", account.get("personId"));
                    answer.add("name", account.get("name"));
                    answer.add("rfid", account.get("rfid"));
                    return json(answer);
                }
            }
            return notFound();
        }

        String prefix = "/site/" + siteId + "/";
        if (!path.startsWith(prefix)) return notFound();
        String route = path.substring(prefix.length());
        switch (method + " " + route) {
            case "GET settings":
            case "GET tabs":
            case "GET subtapps":
            case "GET albums":
            case "GET version":
                return json(data.get(route));
            case "GET uacgroups": {
                JsonObject account = authorization != null ? issuedTokens.get(authorization.replace("Bearer ", "")) : null;
                return json(account != null ? account.get("uacgroups") : data.get("uacgroups"));
            }
            case "POST checkin":
                return json(data.get("checkin"));
            case "GET push":
                return json(pushes);
            case "POST push": {
                JsonObject push = JsonParser.parseString(body).getAsJsonObject();
                for (int i = pushes.size() - 1; i >= 0; i--) {
                    if (pushes.get(i).getAsJsonObject().get("siteId").equals(push.get("siteId"))) pushes.remove(i);
                }
                pushes.add(push);
                return json(push);
            }
            case "POST ticker":
            case "POST pushregistration":
                return json(JsonParser.parseString("{\"statusCode\":0}"));
            case "POST airdentify":
                airdentifyRange = JsonParser.parseString(body).getAsJsonObject().get("range").getAsInt();
                // fall through: answer the kept range
            case "GET airdentify": {
                JsonObject answer = new JsonObject();
                answer.addProperty("range", airdentifyRange);
                return json(answer);
            }
            default:
                return notFound();
        }
    }

    private static boolean matches(JsonObject req, String key, JsonElement expected) {
        return expected != null && req.has(key) && req.get(key).getAsString().equals(expected.getAsString());
    }

    private Response json(JsonElement element) {
        String text = gson.toJson(element).replace(DATA_BASE_URL, getBaseUrl());
        return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Response notFound() {
        return new Response(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static String reason(int status) {
        return status == 200 ? "OK" : status == 401 ? "Unauthorized" : "Not Found";
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
