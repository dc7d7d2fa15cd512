/*
 * Stand-in for the SDK's ad server: an HTTP server on 127.0.0.1 (a free port) inside the JVM,
 * speaking the SDK's wire format with the project's own AesCipher. It answers
 *   api/v1/ad/config     the config kept for the requested application_id in stub-apps.json,
 *   api/v1/ad/bidding    the unit with the highest price among the bids it receives,
 *   api/v1/ad/reportLog  keeps every log it receives,
 *   module/<file>        the adx module archives it builds.
 * An app entry may be "like" another one and replace some of its members. An app with an
 * "adx_module" {moduleName, version, className, payload[, corrupt]} gets an extra.adx_config that
 * points at a module archive built here: a zip whose classes.dex entry is the payload encrypted
 * with AES-256 block by block (key SHA-256 of "moduleName/version"), then a block with the length
 * in ASCII digits; its md5 is computed ("corrupt" serves the archive with one byte changed).
 * Runs and tests point the SDK at it with start(), which sets VelmeraConfig.baseUrl.
 */
package com.velmera.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velmera.AesCipher;
import com.velmera.core.VelmeraConfig;
import com.velmera.utils.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StubAdServer {

    private static StubAdServer instance;

    private final JsonObject apps;
    private final List<JsonObject> reportedLogs = new CopyOnWriteArrayList<>();
    private final List<JsonObject> biddingRequests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private int port;
    private HttpServer server;

    private StubAdServer() throws IOException {
        try (InputStream in = StubAdServer.class.getResourceAsStream("/stub-apps.json")) {
            apps = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Starts the server (again on the same port after stop) and points the SDK at it.
     */
    public static synchronized StubAdServer start() throws IOException {
        if (instance == null) {
            instance = new StubAdServer();
        }
        instance.listen();
        return instance;
    }

    private void listen() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = server.getAddress().getPort();
        server.createContext("/api/v1/ad/config", exchange -> answer(exchange, config(request(exchange))));
        server.createContext("/api/v1/ad/bidding", exchange -> answer(exchange, bidding(request(exchange))));
        server.createContext("/api/v1/ad/reportLog", exchange -> answer(exchange, report(request(exchange))));
        server.createContext("/module/", this::serveFile);
        server.start();
        VelmeraConfig.baseUrl = Base64Utils.encode(baseUrl().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Closes the port: requests fail as with an unreachable server until start() is called again.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Serves bytes at baseUrl() + "module/" + name and gives that URL. */
    public String putFile(String name, byte[] content) {
        files.put(name, content);
        return baseUrl() + "module/" + name;
    }

    public List<JsonObject> reportedLogs() {
        return reportedLogs;
    }

    public List<JsonObject> biddingRequests() {
        return biddingRequests;
    }

    private JsonObject config(JsonObject request) throws IOException {
        JsonElement id = request.get("application_id");
        JsonObject app = id == null ? null : app(id.getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", app == null ? 404 : 200);
        answer.add("data", app);
        return answer;
    }

    private JsonObject app(String id) throws IOException {
        JsonObject entry = apps.getAsJsonObject(id);
        if (entry == null) return null;
        JsonObject app = entry.has("like") ? app(entry.get("like").getAsString()) : new JsonObject();
        for (Map.Entry<String, JsonElement> member : entry.entrySet()) {
            if (!member.getKey().equals("like")) app.add(member.getKey(), member.getValue().deepCopy());
        }
        JsonObject module = app.has("adx_module") ? app.remove("adx_module").getAsJsonObject() : null;
        if (module != null) {
            app.getAsJsonObject("extra").add("adx_config", moduleConfig(module));
        }
        return app;
    }

    private JsonObject moduleConfig(JsonObject module) throws IOException {
        String name = module.get("moduleName").getAsString();
        String version = module.get("version").getAsString();
        byte[] archive = moduleArchive(name, version, module.get("payload").getAsString().getBytes(StandardCharsets.UTF_8));
        String md5;
        try {
            md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(archive)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        if (module.has("corrupt") && module.get("corrupt").getAsBoolean()) {
            archive[archive.length / 2] ^= 1;
        }
        JsonObject config = new JsonObject();
        config.addProperty("version", version);
        config.addProperty("downloadUrl", putFile(name + "-" + version + ".zip", archive));
        config.addProperty("md5", md5);
        config.addProperty("className", module.get("className").getAsString());
        config.addProperty("moduleName", name);
        JsonArray channel = new JsonArray();
        channel.add("default");
        config.add("channel", channel);
        return config;
    }

    private static byte[] moduleArchive(String name, String version, byte[] payload) throws IOException {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(payload);
        plain.write(new byte[(16 - payload.length % 16) % 16]);
        plain.write(String.format("%016d", payload.length).getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            byte[] key = MessageDigest.getInstance("SHA-256").digest((name + "/" + version).getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(cipher.doFinal(plain.toByteArray()));
            out.closeEntry();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return zip.toByteArray();
    }

    /** Times each module archive was fetched, by file name. */
    public int downloads(String fileName) {
        return downloads.getOrDefault(fileName, 0);
    }

    /**
     * The highest price wins; second_price is the next highest price (0 with a single bid).
     */
    private JsonObject bidding(JsonObject request) {
        biddingRequests.add(request);
        JsonObject winner = null;
        double second = 0;
        for (JsonElement element : request.getAsJsonArray("platforms")) {
            JsonObject bid = element.getAsJsonObject();
            double price = bid.get("price").getAsDouble();
            if (winner == null || price > winner.get("price").getAsDouble()) {
                if (winner != null) second = winner.get("price").getAsDouble();
                winner = bid;
            } else if (price > second) {
                second = price;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", winner == null ? 204 : 200);
        if (winner != null) {
            JsonObject win = new JsonObject();
            win.add("platform", winner.get("platform"));
            win.add("ad_unit_id", winner.get("ad_unit_id"));
            win.add("bid_time", winner.get("bid_time"));
            win.add("price", winner.get("price"));
            win.add("origin_price", winner.get("origin_price"));
            win.addProperty("second_price", second);
            JsonObject data = new JsonObject();
            data.add("winning_ad", win);
            answer.add("data", data);
        }
        return answer;
    }

    private JsonObject report(JsonObject logs) {
        JsonArray list = logs.getAsJsonArray("logs");
        for (JsonElement log : list) {
            reportedLogs.add(log.getAsJsonObject());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("data", "received " + list.size());
        return answer;
    }

    /**
     * Reads a request body: gunzipped when sent so, then decrypted. A JSON array comes back
     * wrapped as {"logs": [...]}.
     */
    private static JsonObject request(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement json = JsonParser.parseString(AesCipher.decrypt(body));
            if (json.isJsonArray()) {
                JsonObject wrapped = new JsonObject();
                wrapped.add("logs", json);
                return wrapped;
            }
            return json.getAsJsonObject();
        } catch (Exception e) {
            throw new IOException("undecryptable request", e);
        }
    }

    private static void answer(HttpExchange exchange, JsonObject json) throws IOException {
        byte[] body;
        try {
            body = AesCipher.encrypt(new Gson().toJson(json)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/module/".length());
        byte[] content = files.get(name);
        downloads.merge(name, 1, Integer::sum);
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            new ByteArrayInputStream(content).transferTo(out);
        }
    }
}
