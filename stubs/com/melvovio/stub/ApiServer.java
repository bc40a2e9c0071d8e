package com.melvovio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the event platform's API server, which can't be had here. It serves the API on
 * 127.0.0.1, port 8089 (the port the app's base_api_url strings name; the system property
 * melvovio.stub.port overrides it), under the path /api/. It keeps its data in memory: the seed
 * file seed.json (one app, its events with their launchers and content, the users) plus what the
 * app posts, so a posted change shows in later answers.
 *
 * <p>Answers have the platform's envelope: {"status":"200","error":"","data":{table:[rows]}}; a
 * failure is {"status":"4xx","error":message}; when the timestamp sent is the current one, the
 * answer is HTTP 304 with no body. A request that carries login, hash and currenttimestamp is
 * checked: hash must be sha1(login + currenttimestamp + secret + hashsalt), where the secret is
 * sha1(password) and hashsalt is the seed's (the app's hash_salt setting). Events whose "login" is
 * "text" or "pincode" are shown only to their users; getApp, getEvent and app/get tell the outcome
 * in data.checklogin.access: granted, login, pincode, noaccess or suspended.
 *
 * <p>Tests call {@link #start()} (it waits while another process holds the port) and
 * {@link #reset()} (back to the seed); {@link #main} serves until the process ends. Each module
 * adds its calls to {@link #routes} and its rows to the seed.
 */
public class ApiServer {

    /** One API call: the path after /api/ and its parameters. */
    public interface Endpoint {
        String answer(Request request) throws Exception;
    }

    /** A request's parameters, from the query and the form-encoded body, in the order sent. */
    public static class Request {
        public final String path;
        public final List<String[]> params = new ArrayList<String[]>();

        Request(String path) {
            this.path = path;
        }

        /** The last value sent under the name, or "" (getEvent sends two timestamps: the app's, then the event's). */
        public String param(String name) {
            String value = "";
            for (String[] pair : params) {
                if (pair[0].equals(name)) {
                    value = pair[1];
                }
            }
            return value;
        }
    }

    private static final String SHARED = "melvovio.stub.server";

    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private JsonObject db;
    private HttpServer http;

    // ---- lifetime

    /**
     * Starts the server once per process (every later call finds the running one) and gives its
     * port. While another process serves on the port, it waits for it, up to ten minutes.
     */
    @SuppressWarnings("unchecked")
    public static synchronized int start() throws IOException, InterruptedException {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().get(SHARED);
        if (shared != null) {
            return (Integer) shared.get("port");
        }
        final ApiServer server = new ApiServer();
        int port = Integer.parseInt(System.getProperty("melvovio.stub.port", "8089"));
        long until = System.currentTimeMillis() + 600000;
        while (true) {
            try {
                server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > until) {
                    throw e;
                }
                Thread.sleep(250);
            }
        }
        server.http.createContext("/api/", exchange -> server.serve(exchange));
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        shared = new HashMap<String, Object>();
        shared.put("port", port);
        shared.put("reset", (Runnable) server::reload);
        shared.put("requests", server.requests);
        shared.put("stop", (Runnable) () -> server.http.stop(0));
        System.getProperties().put(SHARED, shared);
        return port;
    }

    /** Drops what the app posted and forgets the requests seen: the data is the seed again. */
    @SuppressWarnings("unchecked")
    public static void reset() {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().get(SHARED);
        if (shared != null) {
            ((Runnable) shared.get("reset")).run();
        }
    }

    /** The calls received since the last reset, each as its path ("getApp", "getEvent", ...). */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().get(SHARED);
        return shared == null ? new ArrayList<String>() : new ArrayList<String>((List<String>) shared.get("requests"));
    }

    @SuppressWarnings("unchecked")
    public static synchronized void stop() {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().remove(SHARED);
        if (shared != null) {
            ((Runnable) shared.get("stop")).run();
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("API stand-in on http://127.0.0.1:" + start() + "/api/");
    }

    private ApiServer() {
        reload();
        routes.put("getApp", this::getApp);
        routes.put("app/get", this::appGet);
        routes.put("appcontainer/get", this::appContainerGet);
        routes.put("getEvent", this::getEvent);
        routes.put("appearance/get", this::appearanceGet);
        routes.put("getApplocalizations", this::localizations);
        routes.put("app/checkupdate", this::checkUpdate);
        routes.put("checklogin", this::checkLogin);
        routes.put("favorites/sync", this::favoritesSync);
        routes.put("confbag/add", this::confbagAdd);
        routes.put("attendees/get", this::attendeesGet);
        routes.put("attendees/search", this::attendeesSearch);
        routes.put("registrant/search", this::registrantSearch);
        routes.put("registrant/downloadlist", this::registrantDownload);
        routes.put("checkin/checkin", request -> checkinScan(request, "checkin"));
        routes.put("checkin/checkout", request -> checkinScan(request, "checkout"));
        routes.put("checkin/checkoutall", this::checkoutAll);
        routes.put("checkin/upload", this::checkinUpload);
        routes.put("checkin/downloadlist", this::checkinDownload);
        routes.put("checkin/checkincount", this::checkinCount);
        routes.put("checkin/checkedInRegistrants", request -> checkinList(request, "checkedin"));
        routes.put("checkin/checkedOutRegistrants", request -> checkinList(request, "checkedout"));
        routes.put("checkin/currentlyInRegistrants", request -> checkinList(request, "currentlyin"));
        routes.put("myagenda/get", this::myAgendaGet);
        routes.put("myagenda/add", this::myAgendaAdd);
        routes.put("myagenda/remove", this::myAgendaRemove);
        routes.put("myprogram/sessionAvailability", this::sessionAvailability);
        routes.put("meeting/get", this::meetingGet);
        routes.put("question/get", this::questionGet);
        routes.put("question/add", this::questionAdd);
        routes.put("question/action", this::questionAction);
        routes.put("rating/post", this::ratingPost);
        routes.put("rating/get", request -> ratingGet(request, "rating"));
        routes.put("review/get", request -> ratingGet(request, "review"));
        routes.put("mood/save", this::moodSave);
        routes.put("interest/add", this::interestAdd);
        routes.put("interest/delete", this::interestDelete);
    }

    private synchronized void reload() {
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        requests.clear();
    }

    // ---- transport

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Request request = new Request(path);
        readParams(exchange.getRequestURI().getRawQuery(), request);
        readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), request);
        requests.add(path);
        String body;
        int code = 200;
        Endpoint endpoint = routes.get(path);
        try {
            synchronized (this) {
                body = endpoint == null ? fail("404", "Unknown call " + path) : endpoint.answer(request);
            }
        } catch (Exception e) {
            code = 500;
            body = fail("500", String.valueOf(e));
        }
        if (body == null) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static void readParams(String encoded, Request request) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.params.add(new String[]{decode(name), decode(value)});
        }
    }

    /** Values the app appends to a query unencoded (login, hash) may not decode: they are taken as sent. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    // ---- envelope

    /** A success answer around data. */
    public static String ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        answer.addProperty("error", "");
        answer.add("data", data);
        return answer.toString();
    }

    public static String fail(String status, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("error", error);
        return answer.toString();
    }

    /** The answer meaning "nothing changed since the timestamp sent" (HTTP 304). */
    public static String notModified() {
        return null;
    }

    // ---- data

    /** The app's row. */
    public JsonObject app() {
        return db.getAsJsonObject("app").getAsJsonArray("app").get(0).getAsJsonObject();
    }

    /** One event's section of the seed ("login" and its tables under "data"), or null. */
    public JsonObject event(String eventId) {
        return db.getAsJsonObject("events").getAsJsonObject(eventId);
    }

    /** The event's own row. */
    public JsonObject eventRow(String eventId) {
        return table(eventId, "events").get(0).getAsJsonObject();
    }

    /** A table of an event (or of the app, for a null id), made empty when it is not there yet. */
    public JsonArray table(String eventId, String name) {
        JsonObject tables = eventId == null ? db.getAsJsonObject("app") : event(eventId).getAsJsonObject("data");
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** Marks the event's (or the app's) content as changed, so its next answer is not a 304. */
    public void touch(String eventId) {
        JsonObject row = eventId == null ? app() : eventRow(eventId);
        row.addProperty("timestamp", String.valueOf(Long.parseLong(row.get("timestamp").getAsString()) + 1));
    }

    public static JsonArray rows(JsonArray table, String column, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : table) {
            JsonElement cell = row.getAsJsonObject().get(column);
            if (cell != null && !cell.isJsonNull() && cell.getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- the login check

    /** The user whose login the request carries, when its hash is right; else null. */
    public JsonObject user(Request request) throws Exception {
        String login = request.param("login");
        if (login.isEmpty()) {
            return null;
        }
        for (JsonElement element : db.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("login").getAsString().equalsIgnoreCase(login)) {
                String secret = sha1(user.get("password").getAsString());
                String hash = sha1(login + request.param("currenttimestamp") + secret + db.get("hashsalt").getAsString());
                return hash.equals(request.param("hash")) ? user : null;
            }
        }
        return null;
    }

    /**
     * What the request may see of an event: granted when the event is open or the user is one of
     * its users, the user's state there (e.g. suspended), noaccess for a user it doesn't know, the
     * event's login kind (login for a text login, pincode) when no valid login came.
     */
    private String access(Request request, String eventId) throws Exception {
        String login = event(eventId).get("login").getAsString();
        JsonObject user = user(request);
        if (user == null) {
            if (login.isEmpty()) {
                return "granted";
            }
            return login.equals("pincode") ? "pincode" : "login";
        }
        JsonObject events = user.getAsJsonObject("events");
        if (events.has(eventId)) {
            return events.get(eventId).getAsString();
        }
        return login.isEmpty() ? "granted" : "noaccess";
    }

    /** The checklogin block: the access, and for a valid login the user's own record. */
    private JsonObject checklogin(Request request, String access) throws Exception {
        JsonObject check = new JsonObject();
        check.addProperty("access", access);
        JsonObject user = user(request);
        if (user != null) {
            check.add("user", user.get("record"));
        }
        return check;
    }

    private String checkLogin(Request request) throws Exception {
        if (user(request) == null) {
            return fail("401", "Incorrect login");
        }
        String eventId = request.param("eventid");
        JsonObject data = new JsonObject();
        data.add("checklogin", checklogin(request, eventId.isEmpty() || event(eventId) == null ? "granted" : access(request, eventId)));
        return ok(data);
    }

    // ---- app

    /** The app's tables and its events' rows; a user who may not open an event gets it in notaccessibleevents. */
    private JsonObject appData(Request request) throws Exception {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> table : db.getAsJsonObject("app").entrySet()) {
            data.add(table.getKey(), table.getValue().deepCopy());
        }
        JsonArray events = new JsonArray();
        JsonArray notAccessible = new JsonArray();
        for (String eventId : db.getAsJsonObject("events").keySet()) {
            String access = access(request, eventId);
            if (access.equals("noaccess") || access.equals("suspended")) {
                JsonObject id = new JsonObject();
                id.addProperty("id", eventId);
                notAccessible.add(id);
            } else {
                // the event's timestamp is the version of its content, which only getEvent gives
                JsonObject row = eventRow(eventId).deepCopy();
                row.remove("timestamp");
                events.add(row);
            }
        }
        data.add("events", events);
        data.add("notaccessibleevents", notAccessible);
        return data;
    }

    private boolean unchanged(Request request, JsonObject row) {
        return row.get("timestamp").getAsString().equals(request.param("timestamp"));
    }

    private String getApp(Request request) throws Exception {
        if (!app().get("id").getAsString().equals(request.param("appid"))) {
            return fail("404", "Unknown app");
        }
        boolean loginSent = !request.param("login").isEmpty();
        if (unchanged(request, app()) && (!loginSent || user(request) != null)) {
            return notModified();
        }
        JsonObject data = appData(request);
        if (loginSent) {
            data.add("checklogin", checklogin(request, user(request) == null ? "login" : "granted"));
        }
        return ok(data);
    }

    private String appGet(Request request) throws Exception {
        if (!request.param("login").isEmpty() && user(request) == null) {
            return fail("401", "Incorrect login");
        }
        return getApp(request);
    }

    /** The container app's access code: the app and event it opens (seed "appcontainer"); 404 for an unknown code. */
    private String appContainerGet(Request request) {
        JsonArray rows = rows(db.getAsJsonArray("appcontainer"), "accesscode", request.param("accesscode"));
        return rows.size() == 0 ? fail("404", "Unknown access code") : ok(rows);
    }

    private String appearanceGet(Request request) {
        JsonObject data = new JsonObject();
        data.add("appearance", rows(table(null, "appearance"), "appid", request.param("appid")));
        JsonArray eventAppearance = new JsonArray();
        for (String eventId : db.getAsJsonObject("events").keySet()) {
            eventAppearance.addAll(table(eventId, "eventappearance"));
        }
        data.add("eventappearance", eventAppearance);
        return ok(data);
    }

    private String localizations(Request request) {
        String since = request.param("lastsynctimestamp");
        JsonArray rows = new JsonArray();
        for (JsonElement element : rows(db.getAsJsonArray("localization"), "language_id", request.param("lang"))) {
            if (element.getAsJsonObject().get("timestampupdated").getAsString().compareTo(since) > 0) {
                rows.add(element);
            }
        }
        JsonObject data = new JsonObject();
        data.add("localization", rows);
        return ok(data);
    }

    /** 200 with shouldupdate/notifyuser/storeurl for an older version, 304 for the current one, 400 without a version. */
    private String checkUpdate(Request request) {
        JsonObject release = db.getAsJsonObject("release");
        String version = request.param("appversion");
        if (version.isEmpty()) {
            return fail("400", "No app version");
        }
        if (version.equals(release.get("version").getAsString())) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "304");
            answer.addProperty("message", "Up to date");
            return answer.toString();
        }
        JsonObject data = new JsonObject();
        data.addProperty("shouldupdate", release.get("shouldupdate").getAsString());
        data.addProperty("notifyuser", "1");
        data.addProperty("storeurl", release.get("storeurl").getAsString());
        return ok(data);
    }

    // ---- event

    /**
     * The event's tables; without access only its row and login settings, with the reason in
     * checklogin. The user's own favorites come with the content.
     */
    private String getEvent(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String access = access(request, eventId);
        JsonObject data = new JsonObject();
        if (!access.equals("granted")) {
            data.add("events", table(eventId, "events").deepCopy());
            data.add("loginsettings", table(eventId, "loginsettings").deepCopy());
            data.add("checklogin", checklogin(request, access));
            return ok(data);
        }
        if (unchanged(request, eventRow(eventId))) {
            return notModified();
        }
        for (Map.Entry<String, JsonElement> table : event(eventId).getAsJsonObject("data").entrySet()) {
            if (!table.getKey().equals("favoritesv2") && !table.getKey().equals("myagenda")) {
                data.add(table.getKey(), table.getValue().deepCopy());
            }
        }
        JsonObject user = user(request);
        if (user != null) {
            data.add("favoritesv2", rows(table(eventId, "favoritesv2"), "email", user.getAsJsonObject("record").get("email").getAsString()));
        }
        data.add("checklogin", checklogin(request, access));
        return ok(data);
    }

    // ---- what the app posts

    /** Favorites changed on the device: stored under the address sent, removed ones dropped. */
    private String favoritesSync(Request request) {
        String email = request.param("email");
        JsonArray sent = JsonParser.parseString(request.param("favorites")).getAsJsonArray();
        for (JsonElement element : sent) {
            JsonObject favorite = element.getAsJsonObject();
            String eventId = favorite.get("eventid").getAsString();
            if (event(eventId) == null) {
                continue;
            }
            JsonArray table = table(eventId, "favoritesv2");
            for (int i = table.size() - 1; i >= 0; i--) {
                JsonObject row = table.get(i).getAsJsonObject();
                if (row.get("email").getAsString().equals(email)
                        && row.get("table_value").getAsString().equals(favorite.get("table_value").getAsString())
                        && row.get("tableid").getAsString().equals(favorite.get("tableid").getAsString())) {
                    table.remove(i);
                }
            }
            if (!"1".equals(favorite.get("isDeleted").getAsString())) {
                JsonObject row = new JsonObject();
                row.addProperty("email", email);
                for (String column : new String[]{"eventid", "venueid", "tableid", "table_value"}) {
                    if (favorite.has(column) && !favorite.get(column).getAsString().isEmpty()) {
                        row.add(column, favorite.get(column));
                    }
                }
                row.addProperty("isDeleted", "0");
                table.add(row);
            }
            touch(eventId);
        }
        return ok(new JsonArray());
    }

    /** A conference bag item to mail: the key must be sha1("tcadm" + id + table). */
    private String confbagAdd(Request request) throws Exception {
        if (!sha1("tcadm" + request.param("id") + request.param("table")).equals(request.param("key"))) {
            return fail("403", "Wrong key");
        }
        JsonObject row = new JsonObject();
        for (String column : new String[]{"id", "eventid", "email", "table", "tableid", "type"}) {
            row.addProperty(column, request.param(column));
        }
        JsonArray sent = db.has("confbagmails") ? db.getAsJsonArray("confbagmails") : new JsonArray();
        sent.add(row);
        db.add("confbagmails", sent);
        return ok(new JsonArray());
    }

    // ---- agenda (myagenda/*, myprogram/sessionAvailability, meeting/get)

    private static String text(JsonObject row, String column) {
        JsonElement cell = row.get(column);
        return cell == null || cell.isJsonNull() ? "" : cell.getAsString();
    }

    /** The id of the user whose valid login the request carries, else null. */
    private String userId(Request request) throws Exception {
        JsonObject user = user(request);
        return user == null ? null : text(user.getAsJsonObject("record"), "id");
    }

    private JsonObject session(String eventId, String sessionId) {
        JsonArray found = rows(table(eventId, "sessions"), "id", sessionId);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** A session that requires registration counts its seats and is full at its capacity. */
    private static void countSeat(JsonObject session, int change) {
        String count = text(session, "regcount");
        String capacity = text(session, "maximumcapacity");
        int seats = Math.max(0, (count.isEmpty() ? 0 : Integer.parseInt(count)) + change);
        int max = capacity.isEmpty() ? 0 : Integer.parseInt(capacity);
        session.addProperty("regcount", String.valueOf(seats));
        session.addProperty("isfull", max > 0 && seats >= max ? "1" : "0");
    }

    /** The user's agenda (empty without a login) with the sessions and what they refer to. */
    private String myAgendaGet(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String userId = userId(request);
        JsonObject data = new JsonObject();
        data.add("myagenda", userId == null ? new JsonArray() : rows(table(eventId, "myagenda"), "registrantid", userId));
        for (String name : new String[]{"sessions", "sessiongroups", "tracks", "sessiontracks", "locations", "speakers"}) {
            data.add(name, table(eventId, name).deepCopy());
        }
        data.add("speaker_sessions", table(eventId, "speaker_session").deepCopy());
        return ok(data);
    }

    /** Puts a session in the user's agenda; a full or closed one is refused. */
    private String myAgendaAdd(Request request) throws Exception {
        String eventId = request.param("eventid");
        String sessionId = request.param("sessionid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        JsonObject session = event(eventId) == null ? null : session(eventId, sessionId);
        if (session == null) {
            return fail("404", "Unknown session");
        }
        JsonArray agenda = table(eventId, "myagenda");
        int lastId = 9000;
        for (JsonElement element : agenda) {
            JsonObject row = element.getAsJsonObject();
            lastId = Math.max(lastId, Integer.parseInt(text(row, "id")));
            if (text(row, "registrantid").equals(userId) && text(row, "sessionid").equals(sessionId)) {
                return ok(row);
            }
        }
        if ("1".equals(text(session, "isfull")) || "1".equals(text(session, "isclosed"))) {
            return fail("409", "This session is full");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(lastId + 1));
        row.addProperty("sessionid", sessionId);
        row.addProperty("registrantid", userId);
        row.addProperty("eventid", eventId);
        agenda.add(row);
        if ("1".equals(text(session, "registrationrequired"))) {
            countSeat(session, 1);
        }
        touch(eventId);
        return ok(row);
    }

    /** Sets the user's status (table mood): the earlier one is marked deleted; answers data.mood with both. */
    private String moodSave(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        JsonArray moods = table(eventId, "mood");
        JsonArray answer = new JsonArray();
        int lastId = 9500;
        for (JsonElement element : moods) {
            JsonObject row = element.getAsJsonObject();
            lastId = Math.max(lastId, Integer.parseInt(text(row, "id")));
            if (text(row, "registrantid").equals(userId) && !"1".equals(text(row, "isdeleted"))) {
                row.addProperty("isdeleted", "1");
                answer.add(row);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(lastId + 1));
        row.addProperty("registrantid", userId);
        row.addProperty("eventid", eventId);
        row.addProperty("name", request.param("name"));
        row.addProperty("isdeleted", "0");
        moods.add(row);
        answer.add(row);
        touch(eventId);
        JsonObject data = new JsonObject();
        data.add("mood", answer);
        return ok(data);
    }

    /** Adds an interest (tag) of the user; answers data.interests with the new row. */
    private String interestAdd(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        JsonArray interests = table(eventId, "interests");
        int lastId = 9700;
        for (JsonElement element : interests) {
            lastId = Math.max(lastId, Integer.parseInt(text(element.getAsJsonObject(), "id")));
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(lastId + 1));
        row.addProperty("registrantid", userId);
        row.addProperty("eventid", eventId);
        row.addProperty("name", request.param("name"));
        row.addProperty("isdeleted", "0");
        interests.add(row);
        touch(eventId);
        JsonObject data = new JsonObject();
        JsonArray answer = new JsonArray();
        answer.add(row);
        data.add("interests", answer);
        return ok(data);
    }

    /** Marks one of the user's interests deleted. */
    private String interestDelete(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        for (JsonElement element : rows(table(eventId, "interests"), "id", request.param("interestid"))) {
            JsonObject row = element.getAsJsonObject();
            if (text(row, "registrantid").equals(userId)) {
                row.addProperty("isdeleted", "1");
                touch(eventId);
                return ok(row);
            }
        }
        return fail("404", "Unknown interest");
    }

    /** Takes a session out of the user's agenda. */
    private String myAgendaRemove(Request request) throws Exception {
        String eventId = request.param("eventid");
        String sessionId = request.param("sessionid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        JsonObject session = event(eventId) == null ? null : session(eventId, sessionId);
        if (session == null) {
            return fail("404", "Unknown session");
        }
        JsonArray agenda = table(eventId, "myagenda");
        boolean removed = false;
        for (int i = agenda.size() - 1; i >= 0; i--) {
            JsonObject row = agenda.get(i).getAsJsonObject();
            if (text(row, "registrantid").equals(userId) && text(row, "sessionid").equals(sessionId)) {
                agenda.remove(i);
                removed = true;
            }
        }
        if (!removed) {
            return fail("404", "Not in my agenda");
        }
        if ("1".equals(text(session, "registrationrequired"))) {
            countSeat(session, -1);
        }
        touch(eventId);
        return ok(new JsonObject());
    }

    /** Whether each session that requires registration is full. */
    private String sessionAvailability(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : rows(table(eventId, "sessions"), "registrationrequired", "1")) {
            JsonObject row = new JsonObject();
            row.addProperty("id", text(element.getAsJsonObject(), "id"));
            row.addProperty("isfull", "1".equals(text(element.getAsJsonObject(), "isfull")) ? "1" : "0");
            data.add(row);
        }
        return ok(data);
    }

    /** The meetings the user takes part in (none without a login), with their participants. */
    private String meetingGet(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String userId = userId(request);
        JsonArray meetings = new JsonArray();
        for (JsonElement element : table(eventId, "meetings")) {
            JsonArray participants = element.getAsJsonObject().getAsJsonArray("participants");
            if (userId != null && participants != null && rows(participants, "attendeeid", userId).size() > 0) {
                meetings.add(element.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("meetings", meetings);
        return ok(data);
    }

    // ---- attendees

    /** One attendee of the event (attendeeid), in data.attendees. */
    private String attendeesGet(Request request) {
        JsonObject data = new JsonObject();
        String eventId = request.param("eventid");
        data.add("attendees", event(eventId) == null ? new JsonArray() : rows(table(eventId, "attendees"), "id", request.param("attendeeid")));
        return ok(data);
    }

    /** The event's attendees whose first name, name or company holds the search text (any case). */
    private String attendeesSearch(Request request) {
        JsonObject data = new JsonObject();
        String eventId = request.param("eventid");
        data.add("attendees", event(eventId) == null ? new JsonArray()
                : matching(table(eventId, "attendees"), request.param("search"), "firstname", "name", "company"));
        return ok(data);
    }

    private static JsonArray matching(JsonArray table, String search, String... columns) {
        String text = search.toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement element : table) {
            JsonObject row = element.getAsJsonObject();
            for (String column : columns) {
                if (row.has(column) && !row.get(column).isJsonNull() && row.get(column).getAsString().toLowerCase().contains(text)) {
                    found.add(row);
                    break;
                }
            }
        }
        return found;
    }

    // ---- registrants and check-ins (registrants are the event's "registrant" rows; the check-ins
    // the app posts are kept per event under "checkinstore")

    private String registrantSearch(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        JsonObject data = new JsonObject();
        data.add("registrants", matching(table(eventId, "registrant"), request.param("search"), "firstname", "name", "company", "email"));
        return ok(data);
    }

    /** All registrants of the event, for offline check-in. */
    private String registrantDownload(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        JsonObject data = new JsonObject();
        data.add("registrant", table(eventId, "registrant").deepCopy());
        data.add("registrantcategory", table(eventId, "registrantcategory").deepCopy());
        return ok(data);
    }

    /** The check-ins the app posted for an event. */
    public JsonArray checkins(String eventId) {
        if (!db.has("checkinstore")) {
            db.add("checkinstore", new JsonObject());
        }
        JsonObject store = db.getAsJsonObject("checkinstore");
        if (!store.has(eventId)) {
            store.add(eventId, new JsonArray());
        }
        return store.getAsJsonArray(eventId);
    }

    /** The registrant with this scan code (as sent, bare, or with a usr/USR prefix), or null. */
    private JsonObject registrantByCode(String eventId, String code) {
        String bare = code.startsWith("usr") || code.startsWith("USR") ? code.substring(3) : code;
        for (JsonElement element : table(eventId, "registrant")) {
            JsonObject row = element.getAsJsonObject();
            String scancode = row.has("scancode") ? row.get("scancode").getAsString() : "";
            if (!scancode.isEmpty() && (scancode.equals(code) || scancode.equals(bare) || scancode.equals("usr" + bare) || scancode.equals("USR" + bare))) {
                return row;
            }
        }
        return null;
    }

    /** Each registrant's latest check-in row for the parent, in the order they were made. */
    private Map<String, JsonObject> lastActions(String eventId, String parentType, String parentId) {
        Map<String, JsonObject> last = new LinkedHashMap<String, JsonObject>();
        for (JsonElement element : checkins(eventId)) {
            JsonObject row = element.getAsJsonObject();
            if (text(row, "parenttype").equals(parentType) && text(row, "parentid").equals(parentId)) {
                JsonObject earlier = last.get(text(row, "registrantid"));
                if (earlier == null || text(row, "timestamp").compareTo(text(earlier, "timestamp")) >= 0) {
                    last.put(text(row, "registrantid"), row);
                }
            }
        }
        return last;
    }

    private JsonObject newCheckin(String eventId, JsonObject registrant, String scancode, String parentType, String parentId, String action, String timestamp) {
        JsonObject row = new JsonObject();
        row.addProperty("id", "srv-" + (checkins(eventId).size() + 1) + "-" + System.nanoTime());
        row.addProperty("registrantid", text(registrant, "id"));
        row.addProperty("scancode", scancode);
        row.addProperty("parenttype", parentType);
        row.addProperty("parentid", parentId);
        row.addProperty("action", action);
        row.addProperty("eventid", eventId);
        row.addProperty("timestamp", timestamp);
        row.addProperty("ctime", String.valueOf(System.currentTimeMillis()));
        checkins(eventId).add(row);
        return row;
    }

    /**
     * Checks the registrant with the code in (or out of) the parent. Refused: an unknown code, and a
     * session that needs registration (registrationrequired 1) for a registrant not registered to
     * it (persprog). A check-in of someone already in, or a check-out of someone not in, is
     * answered with already = 1 and stores nothing.
     */
    private String checkinScan(Request request, String action) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        JsonObject registrant = registrantByCode(eventId, request.param("scancode"));
        if (registrant == null) {
            return fail("400", "Invalid registrant");
        }
        String parentType = request.param("parenttype");
        String parentId = request.param("parentid");
        if (parentType.equals("session")) {
            JsonArray session = rows(table(eventId, "sessions"), "id", parentId);
            boolean restricted = session.size() > 0 && text(session.get(0).getAsJsonObject(), "registrationrequired").equals("1");
            boolean registered = false;
            for (JsonElement element : rows(table(eventId, "persprog"), "sessionid", parentId)) {
                registered |= text(element.getAsJsonObject(), "registrantid").equals(text(registrant, "id"));
            }
            if (restricted && !registered) {
                return fail("403", "Permission denied! Session is restricted for this registrant.");
            }
        }
        JsonObject last = lastActions(eventId, parentType, parentId).get(text(registrant, "id"));
        boolean in = last != null && text(last, "action").equals("checkin");
        boolean already = action.equals("checkin") ? in : !in;
        JsonArray made = new JsonArray();
        if (!already) {
            String timestamp = request.param("timestamp");
            made.add(newCheckin(eventId, registrant, request.param("scancode"), parentType, parentId, action, timestamp));
        }
        JsonObject data = new JsonObject();
        data.addProperty("already", already ? "1" : "0");
        data.add("checkins", made);
        JsonArray registrants = new JsonArray();
        registrants.add(registrant);
        data.add("registrant", registrants);
        return ok(data);
    }

    /** Checks out everyone currently in the parent. */
    private String checkoutAll(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        String parentType = request.param("parenttype");
        String parentId = request.param("parentid");
        JsonArray made = new JsonArray();
        for (JsonObject last : lastActions(eventId, parentType, parentId).values()) {
            if (text(last, "action").equals("checkin")) {
                JsonObject registrant = new JsonObject();
                registrant.addProperty("id", text(last, "registrantid"));
                made.add(newCheckin(eventId, registrant, text(last, "scancode"), parentType, parentId, "checkout", request.param("timestamp")));
            }
        }
        JsonObject data = new JsonObject();
        data.add("checkins", made);
        return ok(data);
    }

    /** Check-ins made on a device without the server (offline check-in): kept as sent, once each (by id). */
    private String checkinUpload(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        JsonArray store = checkins(eventId);
        int taken = 0;
        for (JsonElement element : JsonParser.parseString(request.param("checkins")).getAsJsonArray()) {
            JsonObject sent = element.getAsJsonObject();
            boolean known = false;
            for (JsonElement stored : store) {
                known |= text(stored.getAsJsonObject(), "id").equals(text(sent, "id"));
            }
            if (!known) {
                JsonObject row = sent.deepCopy();
                row.addProperty("eventid", eventId);
                row.addProperty("ctime", String.valueOf(System.currentTimeMillis()));
                store.add(row);
                taken++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", taken);
        return ok(data);
    }

    /** The event's check-ins stored after lastsynctimestamp (their ctime). */
    private String checkinDownload(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        String since = request.param("lastsynctimestamp");
        long after = since.isEmpty() ? 0 : Long.parseLong(since);
        JsonArray rows = new JsonArray();
        for (JsonElement element : checkins(eventId)) {
            if (Long.parseLong(text(element.getAsJsonObject(), "ctime")) > after) {
                rows.add(element);
            }
        }
        JsonObject data = new JsonObject();
        data.add("checkins", rows);
        return ok(data);
    }

    /** Per parent with check-ins: count (registrants checked in at least once), checkedout and currentlyin. */
    private String checkinCount(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        Map<String, String[]> parents = new LinkedHashMap<String, String[]>();
        for (JsonElement element : checkins(eventId)) {
            JsonObject row = element.getAsJsonObject();
            parents.put(text(row, "parenttype") + "/" + text(row, "parentid"), new String[]{text(row, "parenttype"), text(row, "parentid")});
        }
        JsonArray counts = new JsonArray();
        for (String[] parent : parents.values()) {
            int total = 0;
            int out = 0;
            int in = 0;
            java.util.Set<String> everIn = new java.util.HashSet<String>();
            for (JsonElement element : checkins(eventId)) {
                JsonObject row = element.getAsJsonObject();
                if (text(row, "parenttype").equals(parent[0]) && text(row, "parentid").equals(parent[1]) && text(row, "action").equals("checkin")) {
                    everIn.add(text(row, "registrantid"));
                }
            }
            total = everIn.size();
            for (JsonObject last : lastActions(eventId, parent[0], parent[1]).values()) {
                if (text(last, "action").equals("checkin")) {
                    in++;
                } else {
                    out++;
                }
            }
            JsonObject count = new JsonObject();
            count.addProperty("eventid", eventId);
            count.addProperty("parenttype", parent[0]);
            count.addProperty("parentid", parent[1]);
            count.addProperty("count", String.valueOf(total));
            count.addProperty("checkedout", String.valueOf(out));
            count.addProperty("currentlyin", String.valueOf(in));
            counts.add(count);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("error", "");
        answer.add("data", counts);
        return answer.toString();
    }

    /**
     * The registrants of a parent in one check-in state (checkedin: ever checked in; checkedout
     * and currentlyin: by their latest action), with their check-in rows.
     */
    private String checkinList(Request request, String state) {
        String eventId = request.param("eventid");
        if (eventId.isEmpty() || event(eventId) == null) {
            eventId = request.param("parenttype").equals("event") ? request.param("parentid") : findEventOfSession(request.param("parentid"));
        }
        if (eventId == null || event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        String parentType = request.param("parenttype");
        String parentId = request.param("parentid");
        JsonArray rows = new JsonArray();
        java.util.Set<String> ids = new java.util.LinkedHashSet<String>();
        if (state.equals("checkedin")) {
            for (JsonElement element : checkins(eventId)) {
                JsonObject row = element.getAsJsonObject();
                if (text(row, "parenttype").equals(parentType) && text(row, "parentid").equals(parentId)
                        && text(row, "action").equals("checkin") && ids.add(text(row, "registrantid"))) {
                    rows.add(row);
                }
            }
        } else {
            String action = state.equals("checkedout") ? "checkout" : "checkin";
            for (JsonObject last : lastActions(eventId, parentType, parentId).values()) {
                if (text(last, "action").equals(action) && ids.add(text(last, "registrantid"))) {
                    rows.add(last);
                }
            }
        }
        JsonArray registrants = new JsonArray();
        for (String id : ids) {
            registrants.addAll(rows(table(eventId, "registrant"), "id", id));
        }
        JsonObject data = new JsonObject();
        data.add("registrant", registrants);
        data.add("checkins", rows);
        return ok(data);
    }

    private String findEventOfSession(String sessionId) {
        for (String eventId : db.getAsJsonObject("events").keySet()) {
            if (rows(table(eventId, "sessions"), "id", sessionId).size() > 0) {
                return eventId;
            }
        }
        return null;
    }
    // ---- questions (session or speaker Q&A), ratings and reviews

    /** The questions asked about a session or speaker, each with its counts and the user's own vote. */
    private String questionGet(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String userId = userId(request);
        JsonArray questions = new JsonArray();
        for (JsonElement element : table(eventId, "questions")) {
            JsonObject row = element.getAsJsonObject();
            if (!text(row, "question_sessionid").equals(request.param("sessionid")) || !text(row, "question_speakerid").equals(request.param("speakerid"))) {
                continue;
            }
            JsonObject question = row.deepCopy();
            int likes = 0;
            int dislikes = 0;
            String own = "null";
            for (JsonElement vote : rows(table(eventId, "questionvotes"), "questionid", text(row, "id"))) {
                String kind = text(vote.getAsJsonObject(), "vote");
                if ("like".equals(kind)) {
                    likes++;
                } else {
                    dislikes++;
                }
                if (text(vote.getAsJsonObject(), "registrantid").equals(userId == null ? "" : userId)) {
                    own = kind;
                }
            }
            question.addProperty("like_count", String.valueOf(likes));
            question.addProperty("dislike_count", String.valueOf(dislikes));
            question.addProperty("like_dislike", own);
            questions.add(question);
        }
        int start = request.param("start").isEmpty() ? 0 : Integer.parseInt(request.param("start"));
        int count = request.param("count").isEmpty() ? questions.size() : Integer.parseInt(request.param("count"));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(questions.size(), start + count); i++) {
            page.add(questions.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("questions", page);
        return ok(data);
    }

    /** Keeps a question; a blank one is refused. */
    private String questionAdd(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        if (request.param("description").trim().isEmpty()) {
            return fail("400", "Empty question");
        }
        String userId = userId(request);
        JsonArray questions = table(eventId, "questions");
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(7000 + questions.size() + 1));
        row.addProperty("eventid", eventId);
        row.addProperty("question_sessionid", request.param("sessionid"));
        row.addProperty("question_speakerid", request.param("speakerid"));
        row.addProperty("question_description", request.param("description"));
        row.addProperty("question_anonymous", request.param("anonymous"));
        row.addProperty("question_registrantid", "1".equals(request.param("anonymous")) || userId == null ? "" : userId);
        row.addProperty("question_timestampcreated", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH).format(new java.util.Date()));
        row.addProperty("question_questionstatus", "pending");
        row.addProperty("question_isanswered", "0");
        row.addProperty("question_showonexternalscreen", "0");
        questions.add(row);
        return ok(row);
    }

    /** A vote (one per user and question) or a moderation step on a question. */
    private String questionAction(Request request) throws Exception {
        String eventId = request.param("eventid");
        JsonObject question = event(eventId) == null ? null : firstRow(rows(table(eventId, "questions"), "id", request.param("questionid")));
        if (question == null) {
            return fail("404", "Unknown question");
        }
        String userId = userId(request);
        String voter = userId == null ? "" : userId;
        String action = request.param("action");
        JsonArray votes = table(eventId, "questionvotes");
        switch (action) {
            case "like":
            case "dislike":
            case "removelike":
            case "removedislike":
                for (int i = votes.size() - 1; i >= 0; i--) {
                    JsonObject vote = votes.get(i).getAsJsonObject();
                    if (text(vote, "questionid").equals(text(question, "id")) && text(vote, "registrantid").equals(voter)) {
                        votes.remove(i);
                    }
                }
                if (!action.startsWith("remove")) {
                    JsonObject vote = new JsonObject();
                    vote.addProperty("questionid", text(question, "id"));
                    vote.addProperty("registrantid", voter);
                    vote.addProperty("vote", action);
                    votes.add(vote);
                }
                break;
            case "approve":
                question.addProperty("question_questionstatus", "approved");
                break;
            case "deny":
                question.addProperty("question_questionstatus", "denied");
                break;
            case "sendtospeaker":
                question.addProperty("question_questionstatus", "senttospeaker");
                break;
            case "removefromspeaker":
                question.addProperty("question_questionstatus", "approved");
                break;
            case "answered":
            case "unanswered":
                question.addProperty("question_isanswered", "answered".equals(action) ? "1" : "0");
                break;
            case "sendtoscreen":
            case "removefromscreen":
                question.addProperty("question_showonexternalscreen", "sendtoscreen".equals(action) ? "1" : "0");
                break;
            default:
                return fail("400", "Unknown action " + action);
        }
        return ok(question);
    }

    private static JsonObject firstRow(JsonArray rows) {
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    /** Keeps a rating and/or review of a session or speaker; a second one from the same user is refused. */
    private String ratingPost(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String userId = userId(request);
        String voter = userId == null ? "device" : userId;
        JsonArray ratings = table(eventId, "ratings");
        for (JsonElement element : ratings) {
            JsonObject row = element.getAsJsonObject();
            if (text(row, "type").equals(request.param("type")) && text(row, "itemid").equals(request.param("itemid")) && text(row, "registrantid").equals(voter)) {
                return fail("409", "ERROR_ALREADY_RATED");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(8000 + ratings.size() + 1));
        row.addProperty("type", request.param("type"));
        row.addProperty("itemid", request.param("itemid"));
        row.addProperty("registrantid", voter);
        row.addProperty("rating", request.param("rating"));
        row.addProperty("review", request.param("review"));
        row.addProperty("anonymous", request.param("anonymous"));
        ratings.add(row);
        return ok(row);
    }

    /** The overview of an item: average and number of ratings, and the user's own rating or review. */
    private String ratingGet(Request request, String kind) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String userId = userId(request);
        String voter = userId == null ? "device" : userId;
        double sum = 0;
        int count = 0;
        int reviews = 0;
        JsonObject data = new JsonObject();
        for (JsonElement element : table(eventId, "ratings")) {
            JsonObject row = element.getAsJsonObject();
            if (!text(row, "type").equals(request.param("type")) || !text(row, "itemid").equals(request.param("itemid"))) {
                continue;
            }
            if (!text(row, "rating").isEmpty()) {
                sum += Double.parseDouble(text(row, "rating"));
                count++;
            }
            if (!text(row, "review").isEmpty()) {
                reviews++;
            }
            if (text(row, "registrantid").equals(voter)) {
                data.addProperty("deviceid", voter);
                data.addProperty("ownrating", text(row, "rating"));
                if ("review".equals(kind) && !text(row, "review").isEmpty()) {
                    data.addProperty("reviewid", text(row, "id"));
                    data.addProperty("review", text(row, "review"));
                }
            }
        }
        data.addProperty("averagerating", count == 0 ? "0" : String.valueOf(sum / count));
        data.addProperty("numberofrates", String.valueOf(count));
        data.addProperty("numberofreviews", String.valueOf(reviews));
        return ok(data);
    }

}
