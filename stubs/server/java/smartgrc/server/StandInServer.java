/*
 * Stand-in for the smartGRC backend (the real server can't be had here): a small HTTP server on
 * 127.0.0.1 that answers the app's /api/GRC/... and /api/GRCAudit/... calls. It loads the seed data
 * in stubs/server/seed/*.json (or -Dsmartgrc.seed=DIR), keeps every change in memory and computes
 * each answer from its data and the request. The method names are Constant's values.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=smartgrc.server.StandInServer [-Dsmartgrc.port=8085]
 * It prints the registration key for its own address for each seeded domain.
 */
package smartgrc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import srtekbox.cryptlib.CryptLib;

public class StandInServer {

    /** One endpoint: answers a call with a JSONObject, JSONArray, String or null (empty body). */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** One request: the method name, the path segments after it, the body, the caller. */
    public static class Call {
        public String name;
        public List<String> args = new ArrayList<>();
        public String body = "";
        public String httpMethod;
        /** The logged-in user (a row of "users"), set when args[0] is a valid token. */
        public JSONObject user;

        public String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body.trim().isEmpty() ? "{}" : body);
        }

        public String domain() {
            return user == null ? "" : user.optString("Domain");
        }
    }

    public final JSONObject data;
    private final Map<String, Endpoint> mEndpoints = new HashMap<>();
    private final Map<String, Endpoint> mOpenEndpoints = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final List<String> mLog = new ArrayList<>();
    private HttpServer mHttp;

    public StandInServer(File seedDir) throws IOException, JSONException {
        data = new JSONObject();
        File[] files = seedDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed data in " + seedDir);
        }
        Arrays.sort(files);
        for (File f : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = part.keys(); it.hasNext(); ) {
                String k = it.next();
                data.put(k, part.get(k));
            }
        }
        ShellEndpoints.register(this);
        DashboardEndpoints.register(this);
        TaskEndpoints.register(this);
        CalendarEndpoints.register(this);
        AuditEndpoints.register(this);
        ReportEndpoints.register(this);
        ReviewEndpoints.register(this);
        LocationEndpoints.register(this);
    }

    /** The default seed folder: stubs/server/seed under the working directory, or -Dsmartgrc.seed. */
    public static File seedDir() {
        return new File(System.getProperty("smartgrc.seed", "stubs/server/seed"));
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) throws IOException, JSONException {
        StandInServer s = new StandInServer(seedDir());
        s.listen(port);
        return s;
    }

    public void listen(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::serve);
        mHttp.setExecutor(Executors.newFixedThreadPool(4));
        mHttp.start();
    }

    public void stop() {
        if (mHttp != null) {
            mHttp.stop(0);
        }
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public String getURL() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The registration key for this server: domain-PER-url (or another word than PER). */
    public String key(String domain, boolean per) throws Exception {
        return new CryptLib().encryptString(domain + "-" + (per ? "PER" : "STD") + "-" + getURL());
    }

    /** Registers an endpoint whose first path segment after the name is the caller's token. */
    public void on(String name, Endpoint e) {
        mEndpoints.put(name, e);
    }

    /** Registers an endpoint that needs no token (login). */
    public void onOpen(String name, Endpoint e) {
        mOpenEndpoints.put(name, e);
    }

    public String newToken(JSONObject user) {
        String t = UUID.randomUUID().toString().replace("-", "");
        synchronized (mTokens) {
            mTokens.put(t, user.optString("ID"));
        }
        return t;
    }

    /** Ends a token: later calls with it answer that the token has expired. */
    public void expire(String token) {
        synchronized (mTokens) {
            mTokens.remove(token);
        }
    }

    /** The "name /args" of each call served, in order (for tries and tests). */
    public List<String> log() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    public JSONObject userForToken(String token) {
        String id;
        synchronized (mTokens) {
            id = mTokens.get(token);
        }
        return id == null ? null : find("users", "ID", id);
    }

    // ---- data helpers ----

    /** The seed table (created empty when missing). */
    public JSONArray table(String name) {
        synchronized (data) {
            JSONArray a = data.optJSONArray(name);
            if (a == null) {
                a = new JSONArray();
                try {
                    data.put(name, a);
                } catch (JSONException ignored) {
                }
            }
            return a;
        }
    }

    /** The rows of a table, optionally only those whose field equals value. */
    public List<JSONObject> rows(String table, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = table(table);
        synchronized (data) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null && (field == null || value.equals(o.optString(field)))) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    public JSONObject find(String table, String field, String value) {
        List<JSONObject> r = rows(table, field, value);
        return r.isEmpty() ? null : r.get(0);
    }

    public void add(String table, JSONObject row) {
        synchronized (data) {
            table(table).put(row);
        }
    }

    /** The next free numeric ID of a table. */
    public int nextId(String table) {
        int max = 0;
        for (JSONObject o : rows(table, null, null)) {
            max = Math.max(max, o.optInt("ID", 0));
        }
        return max + 1;
    }

    /** {"Success":"true"/"false","Message":..,"Data":..} as Utility.parseWebResponseAndGetDataArr reads it. */
    public static JSONObject envelope(boolean success, String message, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("Success", success ? "true" : "false");
            o.put("Message", message);
            o.put("Data", data == null ? new JSONArray() : data);
        } catch (JSONException ignored) {
        }
        return o;
    }

    public static JSONObject ok(Object data) {
        return envelope(true, "Success", data);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            status = 500;
            reply = "{\"Message\":\"" + e.toString().replace("\"", "'") + "\"}";
        }
        byte[] b = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
        ex.close();
    }

    private String dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) {
                parts.add(URLDecoder.decode(p.replace("+", "%2B"), "UTF-8"));
            }
        }
        if (parts.size() < 3 || !parts.get(0).equals("api")) {
            throw new IOException("no such path " + path);
        }
        Call c = new Call();
        c.name = parts.get(2);
        c.args.addAll(parts.subList(3, parts.size()));
        c.httpMethod = ex.getRequestMethod();
        c.body = read(ex.getRequestBody());
        synchronized (mLog) {
            mLog.add(c.name + " /" + String.join("/", c.args));
        }
        Endpoint open = mOpenEndpoints.get(c.name);
        Object r;
        synchronized (data) {
            if (open != null) {
                r = open.handle(c);
            } else {
                Endpoint e = mEndpoints.get(c.name);
                if (e == null) {
                    throw new IOException("no such method " + c.name);
                }
                c.user = userForToken(c.arg(0));
                if (c.user == null) {
                    r = envelope(false, "Token has expired", null);
                } else {
                    r = e.handle(c);
                }
            }
        }
        return r == null ? null : r.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("smartgrc.port", args.length > 0 ? args[0] : "8085"));
        StandInServer s = start(port);
        System.out.println("smartGRC stand-in server on " + s.getURL());
        for (JSONObject d : s.rows("domains", null, null)) {
            String name = d.getString("Domain");
            System.out.println("registration key for " + name + ": " + s.key(name, true));
        }
        Thread.currentThread().join();
    }
}
