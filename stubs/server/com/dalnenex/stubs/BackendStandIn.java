/*
 * start() makes one shared server on a system-chosen local port from the data file and keystore,
 * and handle wraps each endpoint: query and url-encoded form fields are merged into one map (the
 * form value wins on a repeated name), _path is added, a multipart body is kept raw as _body, and
 * the account comes from the defaultToken cookie. An endpoint's null answer becomes 401 with an
 * invalid-token body, and an exception becomes 500 with its text. Tokens are random UUIDs made by
 * login and kept in memory until signOutAll; store records requests that storedAt later filters by
 * path.
 */
package com.dalnenex.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's backend, which can't be had here: the endpoints the app calls, served
 * over HTTPS on 127.0.0.1 with the self-signed keystore the build makes (system properties
 * javax.net.ssl.keyStore / keyStorePassword), working from the data file stubs/server/backend-data.json.
 */
public class BackendStandIn {
    public interface Endpoint {
        /** Answers one request: its merged query and form fields, and the account of its token cookie (or null). */
        String answer(Map<String, String> params, JsonNode account, HttpExchange exchange) throws Exception;
    }

    private static BackendStandIn instance;
    public static final ObjectMapper JSON = new ObjectMapper();

    public final JsonNode data;
    private final HttpsServer server;
    private final Map<String, JsonNode> tokens = new ConcurrentHashMap<>();
    /** Every request the app made that an endpoint stores, in order: the path and its fields. */
    public final List<Map<String, String>> stored = Collections.synchronizedList(new ArrayList<>());

    public static synchronized BackendStandIn start() throws Exception {
        if (instance == null) instance = new BackendStandIn(new File(System.getProperty("backend.data", "stubs/server/backend-data.json")));
        return instance;
    }

    private BackendStandIn(File dataFile) throws Exception {
        data = JSON.readTree(dataFile);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));

        handle("/gateway.php", (p, account, ex) -> "{\"serverHost\":\"127.0.0.1\",\"serverPort\":\"" + port()
                + "\",\"httpHost\":\"127.0.0.1\"}");
        handle("/serv/mobile/login.php", this::login);
        handle("/serv/mobile/loader.php", this::loader);
        handle("/serv/mobile/twillioVideoCall.php", this::videoToken);
        handle("/serv/mobile/initiateCallToOfficer.php", this::videoCall);
        handle("/serv/mobile/disconnectionvideocall.php", this::videoCall);
        handle("/serv/mobile/upload.php", this::upload);
        handle("/serv/mobile/sendNewMessage.php", (p, account, ex) -> {
            if (account == null) return null;
            store(p, account);
            ChatStandIn.start(this).relay(account, p);
            return "{\"success\":true}";
        });
        handle("/serv/stellar/insertPosition.php", (p, ignored, ex) -> {
            JsonNode account = findAccount(p.get("username"), p.get("password"), p.get("cid"));
            if (account == null) return null;
            store(p, account);
            return "{\"success\":\"1\"}";
        });
        handle("/hybrid/insertQR.php", this::insertQR);
        handle("/hybrid/insertRodanAnswer.php", this::insertRodanAnswer);
        handle("/", (p, account, ex) -> {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            return "<html><body><h1>Destiny</h1><p>" + (account == null ? "Signed out" : account.get("name").asText()) + "</p></body></html>";
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "https://127.0.0.1:" + port() + path;
    }

    public void handle(String path, Endpoint endpoint) {
        server.createContext(path, ex -> {
            byte[] body;
            int status = 200;
            try {
                Map<String, String> params = new LinkedHashMap<>();
                parseFields(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] raw = ex.getRequestBody().readAllBytes();
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseFields(new String(raw, StandardCharsets.UTF_8), params);
                }
                params.put("_path", ex.getRequestURI().getPath());
                if (type != null && type.startsWith("multipart/form-data")) params.put("_body", new String(raw, StandardCharsets.ISO_8859_1));
                String answer = endpoint.answer(params, account(ex), ex);
                if (answer == null) {
                    status = 401;
                    answer = "{\"success\":\"0\",\"details\":\"Invalid token\"}";
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The account whose token the request's defaultToken cookie carries, or null. */
    private JsonNode account(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("defaultToken")) return tokens.get(kv[1]);
        }
        return null;
    }

    /** Ends every session: their tokens are no longer known. */
    public void signOutAll() {
        tokens.clear();
    }

    /** The account that signed in with this token, or null. */
    public JsonNode accountOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The account with these credentials, or null. */
    public JsonNode findAccount(String username, String password, String cid) {
        for (JsonNode a : data.get("accounts")) {
            if (a.get("username").asText().equalsIgnoreCase(String.valueOf(username))
                    && a.get("password").asText().equals(password) && a.get("cid").asText().equalsIgnoreCase(String.valueOf(cid))) {
                return a;
            }
        }
        return null;
    }

    /** Keeps one request the app made, with the user it came from. */
    public void store(Map<String, String> params, JsonNode account) {
        Map<String, String> copy = new LinkedHashMap<>(params);
        if (account != null) copy.put("_user", account.get("username").asText());
        stored.add(copy);
    }

    /** The stored requests to one path. */
    public List<Map<String, String>> storedAt(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (stored) {
            for (Map<String, String> s : stored) if (path.equals(s.get("_path"))) found.add(s);
        }
        return found;
    }

    private String login(Map<String, String> p, JsonNode ignored, HttpExchange ex) {
        ObjectNode answer = JSON.createObjectNode();
        if (!data.get("companies").has(String.valueOf(p.get("cid")))) {
            return answer.put("success", "0").put("details", "Unknown company id").toString();
        }
        JsonNode account = findAccount(p.get("username"), p.get("password"), p.get("cid"));
        if (account == null) {
            return answer.put("success", "0").put("details", "Invalid username or password").toString();
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return answer.put("success", "1").put("details", "Welcome " + account.get("name").asText()).put("token", token).toString();
    }

    private String loader(Map<String, String> p, JsonNode account, HttpExchange ex) {
        if (account == null) return null;
        ObjectNode answer = ((ObjectNode) data.get("companies").get(account.get("cid").asText())).deepCopy();
        answer.put("nodeDomain", System.getProperty("chat.url", ""));
        return answer.toString();
    }

    /** A video room token for valid credentials and a room name (Twilio's are signed grants; this one is random). */
    private String videoToken(Map<String, String> p, JsonNode ignored, HttpExchange ex) {
        ObjectNode answer = JSON.createObjectNode();
        JsonNode account = findAccount(p.get("username"), p.get("password"), p.get("cid"));
        if (account == null) return answer.put("success", 0).put("message", "Invalid username or password").toString();
        if (p.get("videoroomname") == null || p.get("videoroomname").isEmpty()) {
            return answer.put("success", 0).put("message", "No video room was named").toString();
        }
        store(p, account);
        return answer.put("success", 1).put("message", UUID.randomUUID().toString()).toString();
    }

    /** Keeps a call placed to an officer or a call rejected, for valid credentials. */
    private String videoCall(Map<String, String> p, JsonNode ignored, HttpExchange ex) {
        JsonNode account = findAccount(p.get("username"), p.get("password"), p.get("cid"));
        if (account == null) return JSON.createObjectNode().put("success", 0).put("message", "Invalid username or password").toString();
        store(p, account);
        return JSON.createObjectNode().put("success", 1).toString();
    }

    /** Keeps a multipart upload's fields and files (name, bytes as ISO-8859-1 text) and answers with what it got. */
    private String upload(Map<String, String> p, JsonNode account, HttpExchange ex) {
        if (account == null) return null;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        ObjectNode files = JSON.createObjectNode();
        for (String part : p.getOrDefault("_body", "").split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*? name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                p.put(name, fileName);
                p.put(name + ".content", value);
                files.put(name, fileName);
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        p.remove("_body");
        store(p, account);
        return JSON.createObjectNode().put("success", "1").put("details", "Uploaded").set("files", files).toString();
    }

    /** A guard-tour scan, kept: a checkpoint of the company gets an id and its tasks, any other code error "1". */
    private String insertQR(Map<String, String> p, JsonNode ignored, HttpExchange ex) {
        JsonNode account = findAccount(p.get("username"), p.get("password"), p.get("cid"));
        if (account == null) return null;
        ObjectNode answer = JSON.createObjectNode().put("id", "").put("success", "0").put("error", "1");
        answer.putArray("rodanData");
        for (JsonNode checkpoint : data.get("companies").get(account.get("cid").asText()).get("qrs").get("checkpoints")) {
            if (checkpoint.get("qr").asText().equals(p.get("qr"))) {
                p.put("id", String.valueOf(storedAt(p.get("_path")).size() + 1));
                answer.put("id", p.get("id")).put("success", "1").put("error", "0");
                if (checkpoint.has("rodanData")) answer.set("rodanData", checkpoint.get("rodanData"));
            }
        }
        store(p, account);
        return answer.toString();
    }

    /** One answer of a checkpoint's tasks, kept; refused unless its cpId is the id of a scan taken here. */
    private String insertRodanAnswer(Map<String, String> p, JsonNode ignored, HttpExchange ex) {
        JsonNode account = findAccount(p.get("username"), p.get("password"), p.get("cid"));
        if (account == null) return null;
        store(p, account);
        for (Map<String, String> scan : storedAt("/hybrid/insertQR.php")) {
            if (String.valueOf(p.get("cpId")).equals(scan.get("id"))) return "{\"success\":\"1\",\"details\":\"\"}";
        }
        return JSON.createObjectNode().put("success", "0").put("details", "No checkpoint scan " + p.get("cpId")).toString();
    }

    private static void parseFields(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
