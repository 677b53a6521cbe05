// Stand-in for the app's servers, which can't be had here: sign-in (OAuth token and profile key),
// the app-version check, the watch-time upload and the content CDN, on 127.0.0.1. Answers are
// worked out from each request and the data files: users.properties and app-version.properties in
// the data folder (read on every request), lesson maps and files in the CDN folder.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    private final File dataDir;
    private final File cdnDir;
    private final SecureRandom random = new SecureRandom();
    /** Issued access tokens, each with the user name it was issued to. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** Watch rows kept from upload requests, each with the request's profile_id added. */
    private final List<Map<String, Object>> watches = new ArrayList<Map<String, Object>>();
    private HttpServer server;

    public StubServer() {
        this(new File("stubs/server"), new File("stubs/cdn"));
    }

    public StubServer(File dataDir, File cdnDir) {
        this.dataDir = dataDir;
        this.cdnDir = cdnDir;
    }

    /** Starts on a free port of 127.0.0.1 and points the app's https addresses at it. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        StubNetwork.install(port());
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The watch rows received so far, oldest first. */
    public synchronized List<Map<String, Object>> receivedWatches() {
        return new ArrayList<Map<String, Object>>(watches);
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/oauth/access_token/") && method.equals("POST")) {
            accessToken(exchange);
        } else if (path.equals("/api/v4/profile/ac-token/") && method.equals("GET")) {
            profile(exchange);
        } else if (path.equals("/api/v4/app-version/") && method.equals("GET")) {
            appVersion(exchange);
        } else if (path.equals("/api/v5.0/learn/user-video-usage/") && method.equals("POST")) {
            videoUsage(exchange);
        } else if (path.startsWith("/media/") && method.equals("GET")) {
            cdnFile(exchange, path.substring("/media/".length()));
        } else if (path.startsWith("/videos-sdcard/") && method.equals("GET")) {
            cdnFile(exchange, path.substring("/videos-sdcard/".length()));
        } else {
            send(exchange, 404, null);
        }
    }

    private void accessToken(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : readBody(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] user = findUser(form.get("username"));
        if (user == null || !user[0].equals(form.get("password")) || !"password".equals(form.get("grant_type"))) {
            send(exchange, 401, new JSONObject().put("error", "invalid_grant"));
            return;
        }
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, form.get("username"));
        send(exchange, 200, new JSONObject().put("access_token", token));
    }

    private void profile(HttpExchange exchange) throws IOException, JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] user = null;
        if (authorization != null && authorization.startsWith("OAuth ")) {
            user = findUser(tokens.get(authorization.substring("OAuth ".length()).trim()));
        }
        if (user == null) {
            send(exchange, 401, new JSONObject().put("error_msg", "Invalid access token"));
            return;
        }
        send(exchange, 200, new JSONObject().put("access_key", user[1]).put("profile_id", user[2]));
    }

    private void appVersion(HttpExchange exchange) throws IOException, JSONException {
        Properties settings = load("app-version.properties");
        JSONObject androidOffline = new JSONObject()
                .put("latest_version", settings.getProperty("latest_version", ""))
                .put("latest_version_code", Long.parseLong(settings.getProperty("latest_version_code").trim()))
                .put("min_version_code", Long.parseLong(settings.getProperty("min_version_code").trim()))
                .put("message", settings.getProperty("message", ""));
        send(exchange, 200, new JSONObject().put("status", "success")
                .put("app_version", new JSONObject().put("android_offline", androidOffline)));
    }

    /** Keeps each row that has a uuid and a path, and answers with the uuids it kept. */
    private void videoUsage(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request;
        JSONArray videos;
        try {
            request = new JSONObject(readBody(exchange));
            videos = request.getJSONArray("videos");
        } catch (JSONException e) {
            send(exchange, 400, new JSONObject().put("status_code", 400)
                    .put("data", new JSONObject().put("status", "failure")));
            return;
        }
        JSONArray uuids = new JSONArray();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            if (video != null && isText(video.opt("uuid")) && isText(video.opt("path"))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (Iterator<String> keys = video.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    row.put(key, video.get(key));
                }
                row.put("profile_id", request.opt("profile_id"));
                watches.add(row);
                uuids.put(row.get("uuid"));
            }
        }
        send(exchange, 200, new JSONObject().put("status_code", 200)
                .put("data", new JSONObject().put("status", "success").put("uuids", uuids)));
    }

    /**
     * Serves cdnDir/<rest> as a static file server does: each segment is decoded on its own, "+"
     * stays a plus and a segment holding an encoded "/" names no file. "Range: bytes=N-" gives 206 and the bytes from N on; a range that
     * starts at the end gives 416 and no body, a missing file 404 and no body.
     */
    private void cdnFile(HttpExchange exchange, String rawRest) throws IOException {
        File file = cdnDir;
        for (String segment : rawRest.split("/")) {
            String name = URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
            file = name.contains("/") ? null : new File(file, name);
            if (file == null) {
                break;
            }
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, null);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int start = 0;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only an open range such as bytes=N- is honoured. bytes=N-M or bytes=-N gets the whole
        // file with 200, which HTTP allows, while common static file servers send 206 with just
        // that part.
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            start = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1).trim());
            if (start >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(exchange, 416, null);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        }
        // Every file goes out as application/octet-stream, while static file servers pick the type
        // from the file's extension.
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        write(exchange, status, Arrays.copyOfRange(data, start, data.length));
    }

    /** A user's password, access key and profile id, from "name=password,access key,profile id". */
    private String[] findUser(String name) throws IOException {
        String entry = name == null ? null : load("users.properties").getProperty(name);
        if (entry == null) {
            return null;
        }
        String[] fields = entry.split(",");
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        return fields;
    }

    private Properties load(String name) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(new File(dataDir, name));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }

    private static boolean isText(Object value) {
        return value instanceof String && !((String) value).isEmpty();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            body.write(buffer, 0, read);
        }
        return new String(body.toByteArray(), "UTF-8");
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        if (json != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        write(exchange, status, json == null ? new byte[0] : json.toString().getBytes("UTF-8"));
    }

    private static void write(HttpExchange exchange, int status, byte[] body) throws IOException {
        // -1 sends "Content-length: 0" and no body; 0 would mean a chunked body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
