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
        server.http = bind(port);
        server.http.createContext("/api/", exchange -> server.serve(exchange));
        server.http.createContext("/stream/", exchange -> server.stream(exchange));
        server.http.createContext("/graph/", new FacebookGraph(() -> server.db.getAsJsonObject("facebook")));
        server.http.createContext("/push/", new PushService());
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        shared = new HashMap<String, Object>();
        shared.put("port", port);
        shared.put("reset", (Runnable) server::reload);
        shared.put("requests", server.requests);
        shared.put("kept", (java.util.function.Function<String, String>) name -> {
            synchronized (server) {
                return server.store(name).toString();
            }
        });
        shared.put("edit", (java.util.function.BiConsumer<String, String[]>) (eventId, change) -> {
            synchronized (server) {
                server.eventRow(eventId).addProperty(change[0], change[1]);
                server.touch(eventId);
            }
        });
        shared.put("stop", (Runnable) () -> server.http.stop(0));
        System.getProperties().put(SHARED, shared);
        return port;
    }

    /** A server on 127.0.0.1 and the port; while another process holds the port, it waits, up to ten minutes. */
    static HttpServer bind(int port) throws IOException, InterruptedException {
        long until = System.currentTimeMillis() + 600000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > until) {
                    throw e;
                }
                Thread.sleep(250);
            }
        }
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

    /** For tests: sets a column of the event's row, as the platform's editor would (its launcherview, say). */
    @SuppressWarnings("unchecked")
    public static void setEvent(String eventId, String column, String value) {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().get(SHARED);
        ((java.util.function.BiConsumer<String, String[]>) shared.get("edit")).accept(eventId, new String[]{column, value});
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
        routes.put("pushchannel/register", this::pushChannelRegister);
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
        routes.put("myprogram/add", this::myProgramAdd);
        routes.put("myprogram/remove", this::myProgramRemove);
        routes.put("meeting/respond", this::meetingRespond);
        routes.put("voting/get", this::votingGet);
        routes.put("voting/answer", this::votingAnswer);
        routes.put("notes/get", this::notesGet);
        routes.put("notes/save", this::notesSave);
        routes.put("meeting/get", this::meetingGet);
        routes.put("meeting/add", this::meetingAdd);
        routes.put("question/get", this::questionGet);
        routes.put("question/add", this::questionAdd);
        routes.put("question/action", this::questionAction);
        routes.put("rating/post", this::ratingPost);
        routes.put("rating/get", request -> ratingGet(request, "rating"));
        routes.put("review/get", request -> ratingGet(request, "review"));
        routes.put("mood/save", this::moodSave);
        routes.put("interest/add", this::interestAdd);
        routes.put("interest/delete", this::interestDelete);
        routes.put("profile/save", this::profileSave);
        routes.put("conversation/get", this::conversationGet);
        routes.put("conversation/create", this::conversationCreate);
        routes.put("conversation/edit", this::conversationEdit);
        routes.put("conversation/leave", this::conversationLeave);
        routes.put("traveldetail/get", this::travelDetailGet);
        routes.put("contactrequest/accept", request -> contactRequestAnswer(request, "accepted"));
        routes.put("contactrequest/deny", request -> contactRequestAnswer(request, "denied"));
        routes.put("activity/getPosts", this::feedPosts);
        routes.put("getSocialmedia/complete", this::socialMedia);
        routes.put("activity/addLike", request -> feedLike(request, true));
        routes.put("activity/removeLike", request -> feedLike(request, false));
        routes.put("activity/getLeaderBoard", this::leaderboard);
        routes.put("activityfeed2/getPosts", this::feed2Posts);
        routes.put("activityfeed2/getPost", this::feed2Post);
        routes.put("activityfeed2/getComments", this::feed2Comments);
        routes.put("activityfeed2/getLikes", this::feed2Likes);
        routes.put("activityfeed2/addPost", this::feed2Add);
        routes.put("activityfeed2/like", this::feed2Like);
        routes.put("activityfeed2/getSpeakers", this::feed2Speakers);
        routes.put("activityfeed2/follow", this::feed2Follow);
        routes.put("submitForm", request -> formSubmission(request, false));
        routes.put("leadform/submit", request -> formSubmission(request, true));
        routes.put("form/get", this::formGet);
        routes.put("form/submit", this::formSubmitV1);
        routes.put("scavengerhunt/scan", this::huntScan);
        routes.put("leads/sync", this::leadsSync);
        routes.put("leads/email", this::leadsEmail);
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
            // the user's own record, with their registrant row of the event asked about (its
            // eventid, their scan code)
            JsonObject record = user.getAsJsonObject("record").deepCopy();
            String eventId = request.param("eventid");
            if (!eventId.isEmpty() && event(eventId) != null) {
                for (JsonElement row : rows(table(eventId, "registrant"), "id", text(record, "id"))) {
                    for (Map.Entry<String, JsonElement> field : row.getAsJsonObject().entrySet()) {
                        record.add(field.getKey(), field.getValue());
                    }
                }
            }
            check.add("user", record);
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

    /**
     * The language's localization rows changed after lastsynctimestamp: the seed's "localization"
     * rows, and its "texts" (language, key to text) as rows of all events.
     */
    private String localizations(Request request) {
        String since = request.param("lastsynctimestamp");
        JsonArray rows = new JsonArray();
        JsonArray all = rows(db.getAsJsonArray("localization"), "language_id", request.param("lang"));
        JsonObject texts = db.getAsJsonObject("texts").getAsJsonObject(request.param("lang"));
        for (Map.Entry<String, JsonElement> text : texts == null ? new JsonObject().entrySet() : texts.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("event_id", "");
            row.addProperty("language_id", request.param("lang"));
            row.addProperty("key", text.getKey());
            row.add("value", text.getValue());
            row.addProperty("timestampupdated", "2026-11-01 10:00:00");
            all.add(row);
        }
        for (JsonElement element : all) {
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
        data.addProperty("notifyuser", release.get("notifyuser").getAsString());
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

    /**
     * The device's push channel of an event, by its push token: made (enabled) on the first
     * registration; isdisabled, when sent, is kept as the channel's flag. The answer is the channel.
     */
    private String pushChannelRegister(Request request) {
        if (event(request.param("eventid")) == null || request.param("token").isEmpty()) {
            return fail("400", "Unknown event or no token");
        }
        JsonArray channels = store("pushchannels");
        JsonObject channel = null;
        for (JsonElement element : channels) {
            JsonObject row = element.getAsJsonObject();
            if (text(row, "eventid").equals(request.param("eventid")) && text(row, "token").equals(request.param("token"))) {
                channel = row;
            }
        }
        if (channel == null) {
            channel = new JsonObject();
            channel.addProperty("id", String.valueOf(channels.size() + 1));
            channel.addProperty("eventid", request.param("eventid"));
            channel.addProperty("token", request.param("token"));
            channel.addProperty("isdisabled", "0");
            channels.add(channel);
        }
        if (!request.param("isdisabled").isEmpty()) {
            channel.addProperty("isdisabled", request.param("isdisabled"));
        }
        return ok(channel);
    }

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
        return firstRow(rows(table(eventId, "sessions"), "id", sessionId));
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
            return full();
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

    /**
     * Keeps the user's own details in their registrant row of the event; answers with their record
     * as checklogin does.
     */
    private String profileSave(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null || event(eventId) == null) {
            return userId == null ? fail("401", "Incorrect login") : fail("404", "Unknown event");
        }
        JsonObject row = firstRow(rows(table(eventId, "registrant"), "id", userId));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", userId);
            row.addProperty("eventid", eventId);
            table(eventId, "registrant").add(row);
        }
        for (String field : new String[]{"firstname", "name", "function", "company", "email"}) {
            row.addProperty(field, request.param(field));
        }
        touch(eventId);
        JsonObject data = new JsonObject();
        data.add("checklogin", checklogin(request, "granted"));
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
            JsonObject session = session(eventId, parentId);
            boolean restricted = session != null && text(session, "registrationrequired").equals("1");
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
            if (session(eventId, sessionId) != null) {
                return eventId;
            }
        }
        return null;
    }
    // ---- questions (session or speaker Q&A), ratings and reviews

    /**
     * The questions asked about a session or speaker (or the one question asked for by its id), each
     * with its counts and the user's own vote.
     */
    private String questionGet(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String userId = userId(request);
        JsonArray questions = new JsonArray();
        for (JsonElement element : table(eventId, "questions")) {
            JsonObject row = element.getAsJsonObject();
            boolean asked = request.param("questionid").isEmpty()
                    ? text(row, "question_sessionid").equals(request.param("sessionid")) && text(row, "question_speakerid").equals(request.param("speakerid"))
                    : text(row, "id").equals(request.param("questionid"));
            if (!asked) {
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

    // ---- activity feed (activity/getPosts, getSocialmedia/complete, activity/addLike|removeLike,
    // activity/getLeaderBoard). An event's "posts" hold the app's own posts (source activityfeed;
    // a comment names its post in parentpostid, a session post its session in sessionid; likedby
    // lists the users who like it) and the social media posts (other sources, with their own
    // counts). "userscore" holds the leaderboard.

    /** An app post as the app stores it: its likes and comments counted, liked for the user asking. */
    private JsonObject feedPost(String eventId, JsonObject post, String userId) {
        JsonObject row = post.deepCopy();
        JsonArray likedBy = row.has("likedby") ? row.remove("likedby").getAsJsonArray() : new JsonArray();
        row.addProperty("numberoflikes", String.valueOf(likedBy.size()));
        row.addProperty("liked", userId != null && likedBy.contains(new com.google.gson.JsonPrimitive(userId)) ? "1" : "0");
        row.addProperty("numberofcomments", String.valueOf(rows(table(eventId, "posts"), "parentpostid", text(post, "postid")).size()));
        return row;
    }

    /** The app posts of the event: the comments of parentpostid, else the posts of sessionid, else those of no session. */
    private String feedPosts(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String parentId = request.param("parentpostid");
        String sessionId = request.param("sessionid");
        String userId = userId(request);
        JsonArray posts = new JsonArray();
        for (JsonElement element : table(eventId, "posts")) {
            JsonObject post = element.getAsJsonObject();
            boolean inScope = parentId.isEmpty()
                    ? text(post, "parentpostid").isEmpty() && text(post, "sessionid").equals(sessionId)
                    : text(post, "parentpostid").equals(parentId);
            if (text(post, "source").equals("activityfeed") && inScope) {
                posts.add(feedPost(eventId, post, userId));
            }
        }
        return ok(posts);
    }

    /** The event's social media posts. */
    private String socialMedia(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        JsonArray posts = new JsonArray();
        for (JsonElement element : table(eventId, "posts")) {
            if (!text(element.getAsJsonObject(), "source").equals("activityfeed")) {
                posts.add(element.deepCopy());
            }
        }
        return ok(posts);
    }

    /** A like of the logged-in user added to or removed from an app post; liking twice counts once. */
    private String feedLike(Request request, boolean like) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        JsonObject post = feed2Find(eventId, request.param("postid"));
        if (post == null || !text(post, "source").equals("activityfeed")) {
            return fail("404", "Unknown post");
        }
        if (!post.has("likedby")) {
            post.add("likedby", new JsonArray());
        }
        JsonArray likedBy = post.getAsJsonArray("likedby");
        com.google.gson.JsonPrimitive user = new com.google.gson.JsonPrimitive(userId);
        if (like && !likedBy.contains(user)) {
            likedBy.add(user);
        } else if (!like) {
            likedBy.remove(user);
        }
        return ok(feedPost(eventId, post, userId));
    }

    /** The event's scores, one row per attendee. */
    private String leaderboard(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        return ok(table(eventId, "userscore").deepCopy());
    }

    // ---- meeting requests (meeting/add)

    /**
     * A meeting request of the user: stored with the user as organizer (confirmed) and each
     * invitee awaiting a response, so it comes back through meeting/get for all of them. Refused
     * without a title, location or invitee, and when it ends before it starts.
     */
    private String meetingAdd(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String start = request.param("startdate");
        String end = request.param("enddate");
        List<String> invitees = new ArrayList<String>();
        for (String id : request.param("invitees").split(",")) {
            if (!id.trim().isEmpty() && !invitees.contains(id.trim())) {
                invitees.add(id.trim());
            }
        }
        if (request.param("title").isEmpty() || request.param("location").isEmpty() || invitees.isEmpty()) {
            return fail("400", "Title, location and invitees are required");
        }
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
        java.util.Date from = format.parse(start);
        java.util.Date to = format.parse(end);
        if (to.before(from)) {
            return fail("400", "The meeting ends before it starts");
        }
        JsonArray meetings = table(eventId, "meetings");
        int lastId = 9800;
        for (JsonElement element : meetings) {
            lastId = Math.max(lastId, Integer.parseInt(text(element.getAsJsonObject(), "id")));
        }
        JsonObject meeting = new JsonObject();
        meeting.addProperty("id", String.valueOf(lastId + 1));
        meeting.addProperty("appid", text(app(), "id"));
        meeting.addProperty("eventid", eventId);
        meeting.addProperty("venueid", text(eventRow(eventId), "venueid"));
        meeting.addProperty("meeting", "1");
        meeting.addProperty("name", request.param("title"));
        meeting.addProperty("description", request.param("message"));
        meeting.addProperty("location", request.param("location"));
        meeting.addProperty("locationid", "");
        meeting.addProperty("startdate", start);
        meeting.addProperty("enddate", end);
        meeting.addProperty("starttime", new java.text.SimpleDateFormat("HH'h'mm", java.util.Locale.ENGLISH).format(from));
        meeting.addProperty("endtime", new java.text.SimpleDateFormat("HH'h'mm", java.util.Locale.ENGLISH).format(to));
        meeting.addProperty("date", new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ENGLISH).format(from));
        meeting.addProperty("parentid", "0");
        JsonArray participants = new JsonArray();
        participants.add(participant(eventId, userId, "organizer", "confirmed"));
        for (String id : invitees) {
            participants.add(participant(eventId, id, "attendee", "awaiting response"));
        }
        meeting.add("participants", participants);
        meetings.add(meeting);
        touch(eventId);
        return ok(meeting);
    }

    private JsonObject participant(String eventId, String attendeeId, String role, String status) {
        JsonObject participant = new JsonObject();
        participant.addProperty("attendeeid", attendeeId);
        participant.addProperty("mandatory", "1");
        participant.addProperty("meetingstatus", status);
        participant.addProperty("meetingrole", role);
        JsonArray attendee = rows(table(eventId, "attendees"), "id", attendeeId);
        if (attendee.size() > 0) {
            participant.add("attendee", attendee.get(0).deepCopy());
        }
        return participant;
    }

    // ---- travel details, places, images (places-gallery)

    /**
     * The files the seed's urls name under /stream/ (files in stubs/stream/) and the pictures the
     * app uploaded (seed "uploads", kept until a reset); 404 for others.
     */
    private void stream(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/stream/".length());
        byte[] bytes = null;
        synchronized (this) {
            if (db.has("uploads") && db.getAsJsonObject("uploads").has(name)) {
                bytes = java.util.Base64.getDecoder().decode(db.getAsJsonObject("uploads").get(name).getAsString());
            }
        }
        InputStream in = name.contains("/") ? null : ApiServer.class.getResourceAsStream("/stream/" + name);
        if (bytes == null && in != null) {
            bytes = in.readAllBytes();
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".jpg") ? "image/jpeg" : "image/png";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** The user's own travel details for the event (seed "traveldetails", kept apart from the event's content). */
    private String travelDetailGet(Request request) throws Exception {
        String userId = userId(request);
        if (userId == null || !userId.equals(request.param("registrantid"))) {
            return fail("401", "Incorrect login");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement element : rows(db.getAsJsonArray("traveldetails"), "registrantid", userId)) {
            if (text(element.getAsJsonObject(), "eventid").equals(request.param("eventid"))) {
                rows.add(element);
            }
        }
        return ok(rows);
    }

    /** The user's answer to a contact request made to them (seed "contactrequests"): its status becomes accepted or denied. */
    private String contactRequestAnswer(Request request, String status) throws Exception {
        String userId = userId(request);
        String eventId = request.param("eventid");
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        for (JsonElement element : rows(table(eventId, "contactrequests"), "id", request.param("requestid"))) {
            JsonObject row = element.getAsJsonObject();
            if (text(row, "targetid").equals(userId) && text(row, "registrantid").equals(request.param("registrantid"))) {
                row.addProperty("status", status);
                return ok(row);
            }
        }
        return fail("404", "Unknown contact request");
    }

    // ---- forms, scavenger hunt and leads (forms-leads)

    /**
     * What the app sent that the event's content does not serve back (form submissions, hunt
     * scans, leads, lead mails): kept apart from the events, each row with its eventid.
     */
    private JsonArray store(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** For tests: a copy of what the running stand-in keeps under name (see store), as JSON. */
    @SuppressWarnings("unchecked")
    public static JsonArray kept(String name) {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().get(SHARED);
        return JsonParser.parseString(((java.util.function.Function<String, String>) shared.get("kept")).apply(name)).getAsJsonArray();
    }

    /** The event whose forms table holds the form, or null. */
    private String formEvent(String formId) {
        for (Map.Entry<String, JsonElement> event : db.getAsJsonObject("events").entrySet()) {
            if (rows(table(event.getKey(), "forms"), "id", formId).size() > 0) {
                return event.getKey();
            }
        }
        return null;
    }

    /** A stored submission: the parameters sent, with the fields (a JSON list) parsed. */
    private static JsonObject submission(Request request, String... columns) {
        JsonObject row = new JsonObject();
        for (String column : columns) {
            row.addProperty(column, request.param(column));
        }
        row.add("fields", JsonParser.parseString(request.param("fields")).getAsJsonArray());
        return row;
    }

    /**
     * A form sent from the device (submitForm, plain text: the new submission's id, "ERROR ..."
     * on failure), or a lead form (leadform/submit, in the envelope), kept under the form's event
     * in "formsubmissions".
     */
    private String formSubmission(Request request, boolean lead) {
        String eventId = formEvent(request.param("formid"));
        if (eventId == null) {
            return lead ? fail("400", "Unknown form") : "ERROR unknown form";
        }
        JsonArray kept = store("formsubmissions");
        JsonObject row = submission(request, "appid", "formid", "deviceid", "userid", "leadcode");
        row.addProperty("eventid", eventId);
        row.addProperty("id", String.valueOf(kept.size() + 1));
        kept.add(row);
        return lead ? ok(row.get("id")) : row.get("id").getAsString();
    }

    /** A form with its screens, fields and options, found by its launcher or its linked object. */
    private String formGet(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        JsonArray forms = request.param("launcherid").isEmpty()
                ? rows(table(eventId, "forms"), "linkedObjectId", request.param("linkedobjectid"))
                : rows(table(eventId, "forms"), "launcherid", request.param("launcherid"));
        if (forms.size() == 0 && !request.param("linkedobjectid").isEmpty()) {
            JsonArray linked = rows(table(eventId, "linkedobject"), "id", request.param("linkedobjectid"));
            if (linked.size() > 0) {
                forms = rows(table(eventId, "forms"), "id", text(linked.get(0).getAsJsonObject(), "destinationitemid"));
            }
        }
        if (forms.size() == 0) {
            return fail("404", "No form");
        }
        JsonObject form = forms.get(0).getAsJsonObject();
        JsonArray screens = new JsonArray();
        JsonArray fields = new JsonArray();
        JsonArray options = new JsonArray();
        for (JsonElement screen : rows(table(eventId, "formscreens"), "formid", text(form, "id"))) {
            JsonObject copy = screen.getAsJsonObject().deepCopy();
            copy.addProperty("sortorder", text(copy, "order_value"));
            screens.add(copy);
            for (JsonElement field : rows(table(eventId, "formfields"), "formscreenid", text(copy, "id"))) {
                JsonObject fieldCopy = field.getAsJsonObject().deepCopy();
                fieldCopy.addProperty("sortorder", text(fieldCopy, "order_value"));
                fields.add(fieldCopy);
                options.addAll(rows(table(eventId, "formfieldoptions"), "formfieldid", text(fieldCopy, "id")));
            }
        }
        JsonObject data = new JsonObject();
        data.add("form", form.deepCopy());
        data.add("formscreens", screens);
        data.add("formfields", fields);
        data.add("formfieldoptions", options);
        return ok(data);
    }

    /**
     * A form of the form API sent: kept in "formsubmissions" with its submit id; a second one from
     * the same device is refused unless the form allows multiple submissions.
     */
    private String formSubmitV1(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null || rows(table(eventId, "forms"), "id", request.param("formid")).size() == 0) {
            return fail("400", "Unknown form");
        }
        JsonObject form = rows(table(eventId, "forms"), "id", request.param("formid")).get(0).getAsJsonObject();
        JsonArray kept = store("formsubmissions");
        if (!"yes".equals(text(form, "allowmutliplesubmissions"))) {
            for (JsonElement element : kept) {
                JsonObject earlier = element.getAsJsonObject();
                if (text(earlier, "formid").equals(request.param("formid")) && text(earlier, "deviceid").equals(request.param("deviceid"))) {
                    return fail("400", "Multiple submission not allowed.");
                }
            }
        }
        JsonObject row = submission(request, "eventid", "formid", "deviceid", "linkedobjectid", "anonymous");
        row.addProperty("id", String.valueOf(kept.size() + 1));
        kept.add(row);
        return ok(row.get("id"));
    }

    /** An item of a scavenger hunt found on a device, kept in the event's "scavengerhuntscans". */
    private String huntScan(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        JsonObject row = new JsonObject();
        for (String column : new String[]{"appid", "eventid", "launcherid", "value"}) {
            row.addProperty(column, request.param(column));
        }
        store("scavengerhuntscans").add(row);
        return ok(new JsonArray());
    }

    /** Leads scanned on a device: kept in the event's "leads" by guid (a lead sent again replaces its row). */
    private String leadsSync(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        JsonArray leads = store("leads");
        for (JsonElement element : JsonParser.parseString(request.param("leads")).getAsJsonArray()) {
            JsonObject lead = element.getAsJsonObject();
            for (int i = leads.size() - 1; i >= 0; i--) {
                if (text(leads.get(i).getAsJsonObject(), "guid").equals(text(lead, "guid"))) {
                    leads.remove(i);
                }
            }
            lead.addProperty("eventid", eventId);
            lead.addProperty("synced", "1");
            leads.add(lead);
        }
        return ok(new JsonArray());
    }

    /** The event's leads mailed to an address: the mail is kept in "leadmails" with the leads it holds. */
    private String leadsEmail(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("400", "Unknown event");
        }
        if (!request.param("email").contains("@")) {
            return fail("400", "Invalid email");
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("email", request.param("email"));
        mail.addProperty("eventid", eventId);
        mail.add("leads", rows(store("leads"), "eventid", eventId).deepCopy());
        store("leadmails").add(mail);
        return ok(new JsonArray());
    }

    // ---- activity feed 2 (module 103: activityfeed2/*). It shows the event's "posts" (those of
    // activity/getPosts) with the fields the second feed reads (PostId, FirstName, PostText
    // URL-encoded, LikeCount, Like, LastLike, ReplyCount, SourceType, Mentions, ...); a post the app
    // adds is stored there with its author, location and mentions. "feedfollows" keeps the speakers
    // and topics each user follows.

    private static final int FEED2_PAGE = 20;

    /** A post as the second feed reads it, liked or not for the user asking. */
    private JsonObject feed2Row(String eventId, JsonObject post, String userId) throws Exception {
        JsonObject row = new JsonObject();
        String postId = text(post, "postid");
        boolean own = text(post, "source").equals("activityfeed");
        row.addProperty("id", postId);
        row.addProperty("PostId", postId);
        row.addProperty("RowId", text(post, "id"));
        row.addProperty("eventid", eventId);
        row.addProperty("ParentId", text(post, "parentpostid"));
        row.addProperty("FirstName", text(post, "firstname"));
        row.addProperty("name", text(post, "name"));
        row.addProperty("imageurl", text(post, "imageurl"));
        row.addProperty("UserName", text(post, "username"));
        row.addProperty("PostText", java.net.URLEncoder.encode(text(post, "text"), StandardCharsets.UTF_8).replace("+", "%20"));
        row.addProperty("TimeStampCreated", text(post, "timestampcreated"));
        row.addProperty("Type", text(post, "type"));
        row.addProperty("PostImage", text(post, "url"));
        row.addProperty("Location", text(post, "location"));
        row.addProperty("Mentions", text(post, "mentions"));
        row.addProperty("RegistrantId", text(post, "registrantid"));
        row.addProperty("SourceType", own ? (text(post, "sourcetype").isEmpty() ? "attendee" : text(post, "sourcetype")) : text(post, "source"));
        if (own) {
            JsonArray likedBy = post.has("likedby") ? post.getAsJsonArray("likedby") : new JsonArray();
            row.addProperty("LikeCount", String.valueOf(likedBy.size()));
            row.addProperty("Like", userId != null && likedBy.contains(new com.google.gson.JsonPrimitive(userId)) ? "1" : "0");
            row.addProperty("LastLike", likedBy.size() == 0 ? "" : personName(eventId, likedBy.get(likedBy.size() - 1).getAsString()));
            row.addProperty("ReplyCount", String.valueOf(rows(table(eventId, "posts"), "parentpostid", postId).size()));
        } else {
            row.addProperty("LikeCount", text(post, "numberoflikes"));
            row.addProperty("Like", "0");
            row.addProperty("LastLike", "");
            row.addProperty("ReplyCount", text(post, "numberofcomments").equals("null") ? "0" : text(post, "numberofcomments"));
        }
        return row;
    }

    /** "First Last" of a registrant of the event. */
    private String personName(String eventId, String registrantId) {
        JsonArray found = rows(table(eventId, "registrant"), "id", registrantId);
        if (found.size() == 0) {
            return "";
        }
        JsonObject person = found.get(0).getAsJsonObject();
        return (text(person, "firstname") + " " + text(person, "name")).trim();
    }

    private static JsonObject feed2Data(String key, JsonArray rows) {
        JsonObject data = new JsonObject();
        data.add(key, rows);
        return data;
    }

    /** The rows from the lastid-th on, one page. */
    private static JsonArray page(List<JsonObject> all, String lastId) {
        int from = lastId.isEmpty() ? 0 : Integer.parseInt(lastId);
        JsonArray rows = new JsonArray();
        for (int i = from; i < all.size() && i < from + FEED2_PAGE; i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    /** The event's posts (not comments, not session posts), latest or most liked first; hashtag narrows them to those with #tag. */
    private String feed2Posts(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String userId = userId(request);
        String tag = request.param("hashtag").toLowerCase().replaceFirst("^#", "");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement element : table(eventId, "posts")) {
            JsonObject post = element.getAsJsonObject();
            if (text(post, "parentpostid").isEmpty() && text(post, "sessionid").isEmpty()
                    && (tag.isEmpty() || text(post, "text").toLowerCase().matches("(?s).*#" + java.util.regex.Pattern.quote(tag) + "\\b.*"))) {
                all.add(feed2Row(eventId, post, userId));
            }
        }
        // the latest stored first: posts are numbered as they come in
        java.util.Comparator<JsonObject> newest = java.util.Comparator.comparingLong(row -> -Long.parseLong(text(row, "RowId")));
        if (request.param("sort").equals("popular")) {
            all.sort(java.util.Comparator.<JsonObject>comparingInt(row -> -Integer.parseInt(text(row, "LikeCount").isEmpty() ? "0" : text(row, "LikeCount"))).thenComparing(newest));
        } else {
            all.sort(newest);
        }
        return ok(feed2Data("posts", page(all, request.param("lastid"))));
    }

    private JsonObject feed2Find(String eventId, String postId) {
        return firstRow(rows(table(eventId, "posts"), "postid", postId));
    }

    private String feed2Post(Request request) throws Exception {
        String eventId = request.param("eventid");
        JsonObject post = event(eventId) == null ? null : feed2Find(eventId, request.param("postid"));
        if (post == null) {
            return fail("404", "Unknown post");
        }
        JsonArray rows = new JsonArray();
        rows.add(feed2Row(eventId, post, userId(request)));
        return ok(feed2Data("posts", rows));
    }

    /** A post's comments, first written first. */
    private String feed2Comments(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null || feed2Find(eventId, request.param("postid")) == null) {
            return fail("404", "Unknown post");
        }
        String userId = userId(request);
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement element : rows(table(eventId, "posts"), "parentpostid", request.param("postid"))) {
            all.add(feed2Row(eventId, element.getAsJsonObject(), userId));
        }
        all.sort(java.util.Comparator.comparingLong(row -> Long.parseLong(text(row, "RowId"))));
        return ok(feed2Data("posts", page(all, request.param("lastid"))));
    }

    /** The users who like a post, the latest first. */
    private String feed2Likes(Request request) throws Exception {
        String eventId = request.param("eventid");
        JsonObject post = event(eventId) == null ? null : feed2Find(eventId, request.param("postid"));
        if (post == null) {
            return fail("404", "Unknown post");
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        JsonArray likedBy = post.has("likedby") ? post.getAsJsonArray("likedby") : new JsonArray();
        for (int i = likedBy.size() - 1; i >= 0; i--) {
            JsonArray found = rows(table(eventId, "registrant"), "id", likedBy.get(i).getAsString());
            JsonObject person = found.size() == 0 ? new JsonObject() : found.get(0).getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("RegistrantId", likedBy.get(i).getAsString());
            row.addProperty("FirstName", text(person, "firstname"));
            row.addProperty("name", text(person, "name"));
            row.addProperty("imageurl", text(person, "imageurl"));
            all.add(row);
        }
        return ok(feed2Data("likes", page(all, request.param("lastid"))));
    }

    /**
     * A post of the logged-in user, or a comment on ParentId: refused without text or picture and
     * for a post that isn't there. The picture (Base64 in PostImage) is kept and served under
     * /stream/, at the post's url. A post on a session names
     * it in SessionId.
     */
    private String feed2Add(Request request) throws Exception {
        String eventId = request.param("eventid");
        JsonObject user = user(request);
        if (user == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String text = URLDecoder.decode(request.param("PostText"), StandardCharsets.UTF_8);
        boolean picture = !request.param("PostImage").isEmpty();
        if (text.trim().isEmpty() && !picture) {
            return fail("400", "A post needs a text or a picture");
        }
        String parentId = request.param("ParentId");
        if (!parentId.isEmpty() && feed2Find(eventId, parentId) == null) {
            return fail("404", "Unknown post");
        }
        JsonArray posts = table(eventId, "posts");
        long lastId = 3500;
        for (JsonElement element : posts) {
            lastId = Math.max(lastId, Long.parseLong(text(element.getAsJsonObject(), "id")));
        }
        JsonObject record = user.getAsJsonObject("record");
        JsonObject post = new JsonObject();
        post.addProperty("id", String.valueOf(lastId + 1));
        post.addProperty("postid", String.valueOf(lastId + 1));
        post.addProperty("source", "activityfeed");
        post.addProperty("type", picture ? "picture" : "text");
        post.addProperty("eventid", eventId);
        if (!parentId.isEmpty()) {
            post.addProperty("parentpostid", parentId);
        }
        if (!request.param("SessionId").isEmpty()) {
            post.addProperty("sessionid", request.param("SessionId"));
        }
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        post.addProperty("timestampcreated", utc.format(new java.util.Date()));
        post.addProperty("firstname", text(record, "firstname"));
        post.addProperty("name", text(record, "name"));
        post.addProperty("username", text(user, "login").split("@")[0]);
        post.addProperty("imageurl", text(record, "imageurl"));
        post.addProperty("text", text);
        post.addProperty("location", request.param("Location"));
        post.addProperty("mentions", request.param("Mentions"));
        post.addProperty("registrantid", text(record, "id"));
        if (picture) {
            String file = "post_" + (lastId + 1) + ".jpg";
            if (!db.has("uploads")) {
                db.add("uploads", new JsonObject());
            }
            db.getAsJsonObject("uploads").addProperty(file, request.param("PostImage"));
            post.addProperty("url", "http://127.0.0.1:" + System.getProperty("melvovio.stub.port", "8089") + "/stream/" + file);
        }
        post.addProperty("sourcetype", text(record, "reg_roles").contains("speaker") ? "speaker" : "attendee");
        post.add("likedby", new JsonArray());
        posts.add(post);
        JsonArray rows = new JsonArray();
        rows.add(feed2Row(eventId, post, text(record, "id")));
        return ok(feed2Data("posts", rows));
    }

    /** The logged-in user's like of an app post added (like=1) or taken back. */
    private String feed2Like(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        JsonObject post = event(eventId) == null ? null : feed2Find(eventId, request.param("postid"));
        if (post == null || !text(post, "source").equals("activityfeed")) {
            return fail("404", "Unknown post");
        }
        if (!post.has("likedby")) {
            post.add("likedby", new JsonArray());
        }
        JsonArray likedBy = post.getAsJsonArray("likedby");
        com.google.gson.JsonPrimitive user = new com.google.gson.JsonPrimitive(userId);
        likedBy.remove(user);
        if (request.param("like").equals("1")) {
            likedBy.add(user);
        }
        JsonArray rows = new JsonArray();
        rows.add(feed2Row(eventId, post, userId));
        return ok(feed2Data("posts", rows));
    }

    private boolean follows(String eventId, String userId, String type, String id) {
        for (JsonElement element : rows(table(eventId, "feedfollows"), "userid", userId == null ? "" : userId)) {
            JsonObject follow = element.getAsJsonObject();
            if (text(follow, "type").equals(type) && text(follow, "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The event's speakers, Following "1" for those the user follows. */
    private String feed2Speakers(Request request) throws Exception {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String userId = userId(request);
        JsonArray speakers = new JsonArray();
        for (JsonElement element : table(eventId, "speakers")) {
            JsonObject speaker = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", text(speaker, "id"));
            row.addProperty("firstname", text(speaker, "firstname"));
            row.addProperty("name", text(speaker, "name"));
            row.addProperty("imageurl", text(speaker, "imageurl"));
            row.addProperty("Function", text(speaker, "function"));
            row.addProperty("Company", text(speaker, "company"));
            row.addProperty("Following", follows(eventId, userId, "speaker", text(speaker, "id")) ? "1" : "0");
            speakers.add(row);
        }
        return ok(feed2Data("speakers", speakers));
    }

    /** The logged-in user follows (follow=1) or stops following a speaker or a topic. */
    private String feed2Follow(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        String type = request.param("type");
        String id = request.param("id");
        JsonArray follows = table(eventId, "feedfollows");
        for (int i = follows.size() - 1; i >= 0; i--) {
            JsonObject follow = follows.get(i).getAsJsonObject();
            if (text(follow, "userid").equals(userId) && text(follow, "type").equals(type) && text(follow, "id").equals(id)) {
                follows.remove(i);
            }
        }
        if (request.param("follow").equals("1")) {
            JsonObject follow = new JsonObject();
            follow.addProperty("userid", userId);
            follow.addProperty("type", type);
            follow.addProperty("id", id);
            follows.add(follow);
        }
        return ok(new JsonObject());
    }

    // ---- inbox (conversation/*, inbox helper). An event's conversations are kept in its "chat"
    // section (tables conversation, conversationparticipant, messagingsettings), not in its data:
    // each user gets only the conversations joined and the public ones. Each conversation has a
    // PubNub channel; its messages go through the PubNub stand-in (PubNubServer), not through here.

    private JsonArray chatTable(String eventId, String name) {
        JsonObject event = event(eventId);
        if (!event.has("chat")) {
            event.add("chat", new JsonObject());
        }
        JsonObject chat = event.getAsJsonObject("chat");
        if (!chat.has(name)) {
            chat.add(name, new JsonArray());
        }
        return chat.getAsJsonArray(name);
    }

    private boolean joined(String eventId, String conversationId, String userId) {
        for (JsonElement element : rows(chatTable(eventId, "conversationparticipant"), "conversationid", conversationId)) {
            JsonObject participant = element.getAsJsonObject();
            if (text(participant, "registrantid").equals(userId) && text(participant, "status").equals("joined")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The conversations the user sees (one, for an id), as the user sees them: a one-to-one
     * conversation names the other registrant in one_on_one_registrant_id.
     */
    private JsonObject conversations(String eventId, String userId, String onlyId) {
        JsonArray conversations = new JsonArray();
        JsonArray participants = new JsonArray();
        for (JsonElement element : chatTable(eventId, "conversation")) {
            JsonObject conversation = element.getAsJsonObject();
            String id = text(conversation, "id");
            if ((onlyId != null && !onlyId.equals(id)) || (!joined(eventId, id, userId) && !"1".equals(text(conversation, "public")))) {
                continue;
            }
            JsonObject row = conversation.deepCopy();
            row.remove("oneonone");
            for (JsonElement participant : rows(chatTable(eventId, "conversationparticipant"), "conversationid", id)) {
                participants.add(participant);
                String other = text(participant.getAsJsonObject(), "registrantid");
                if ("1".equals(text(conversation, "oneonone")) && !other.equals(userId)) {
                    row.addProperty("one_on_one_registrant_id", other);
                }
            }
            conversations.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("conversation", conversations);
        data.add("conversationparticipant", participants);
        data.add("messagingsettings", chatTable(eventId, "messagingsettings").deepCopy());
        return data;
    }

    private static JsonObject participant(String eventId, String conversationId, String registrantId) {
        JsonObject row = new JsonObject();
        row.addProperty("eventid", eventId);
        row.addProperty("conversationid", conversationId);
        row.addProperty("registrantid", registrantId);
        row.addProperty("status", "joined");
        return row;
    }

    private String conversationGet(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        return ok(conversations(eventId, userId, null));
    }

    /**
     * A conversation of the user with the participants (ids joined by commas): one-to-one for one
     * participant and no name (the existing one, if they have one), else a group with the name.
     */
    private String conversationCreate(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        List<String> others = new ArrayList<String>();
        for (String id : request.param("participants").split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals(userId)) {
                others.add(id.trim());
            }
        }
        if (others.isEmpty()) {
            return fail("400", "No participants");
        }
        boolean oneOnOne = others.size() == 1 && request.param("name").isEmpty();
        JsonArray table = chatTable(eventId, "conversation");
        int lastId = 7100;
        for (JsonElement element : table) {
            JsonObject conversation = element.getAsJsonObject();
            lastId = Math.max(lastId, Integer.parseInt(text(conversation, "id")));
            String id = text(conversation, "id");
            if (oneOnOne && "1".equals(text(conversation, "oneonone")) && joined(eventId, id, userId) && joined(eventId, id, others.get(0))) {
                return ok(conversations(eventId, userId, id));
            }
        }
        String id = String.valueOf(lastId + 1);
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", id);
        conversation.addProperty("eventid", eventId);
        if (!oneOnOne) {
            conversation.addProperty("name", request.param("name"));
        }
        conversation.addProperty("public", "0");
        conversation.addProperty("oneonone", oneOnOne ? "1" : "0");
        conversation.addProperty("channel", "conversation-" + eventId + "-" + id);
        table.add(conversation);
        chatTable(eventId, "conversationparticipant").add(participant(eventId, id, userId));
        for (String other : others) {
            chatTable(eventId, "conversationparticipant").add(participant(eventId, id, other));
        }
        return ok(conversations(eventId, userId, id));
    }

    /** A participant renames a group conversation and sets its participants (ids joined by commas). */
    private String conversationEdit(Request request) throws Exception {
        String eventId = request.param("eventid");
        String conversationId = request.param("conversationid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        JsonArray found = event(eventId) == null ? new JsonArray() : rows(chatTable(eventId, "conversation"), "id", conversationId);
        if (found.size() == 0) {
            return fail("404", "Unknown conversation");
        }
        if (!joined(eventId, conversationId, userId) || "1".equals(text(found.get(0).getAsJsonObject(), "oneonone"))) {
            return fail("403", "This conversation can't be edited");
        }
        if (request.param("name").trim().isEmpty()) {
            return fail("400", "The name is empty");
        }
        found.get(0).getAsJsonObject().addProperty("name", request.param("name").trim());
        JsonArray participants = chatTable(eventId, "conversationparticipant");
        for (int i = participants.size() - 1; i >= 0; i--) {
            if (text(participants.get(i).getAsJsonObject(), "conversationid").equals(conversationId)) {
                participants.remove(i);
            }
        }
        for (String id : request.param("participants").split(",")) {
            if (!id.trim().isEmpty()) {
                participants.add(participant(eventId, conversationId, id.trim()));
            }
        }
        return ok(conversations(eventId, userId, conversationId));
    }

    /** The user leaves a conversation; answers data.id. */
    private String conversationLeave(Request request) throws Exception {
        String eventId = request.param("eventid");
        String conversationId = request.param("conversationid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null || !joined(eventId, conversationId, userId)) {
            return fail("404", "Unknown conversation");
        }
        JsonArray participants = chatTable(eventId, "conversationparticipant");
        for (int i = participants.size() - 1; i >= 0; i--) {
            JsonObject participant = participants.get(i).getAsJsonObject();
            if (text(participant, "conversationid").equals(conversationId) && text(participant, "registrantid").equals(userId)) {
                participants.remove(i);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", conversationId);
        return ok(data);
    }

    // ---- session detail (sessions helper): personal program registration (myprogram/add|remove),
    // the answer to a meeting invitation (meeting/respond), the polls of a session (voting/get),
    // the user's notes (notes/get, notes/save)

    /** The refusal of a full or closed session, with the platform's "maximum capacity" message. */
    private static String full() {
        JsonObject answer = JsonParser.parseString(fail("409", "This session is full")).getAsJsonObject();
        answer.addProperty("message", "This session has reached its maximum capacity");
        return answer.toString();
    }

    /** Registers the user for a session (object=session, objectid): a persprog row, a seat taken. */
    private String myProgramAdd(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        JsonObject session = event(eventId) == null ? null : session(eventId, request.param("objectid"));
        if (session == null || !"session".equals(request.param("object"))) {
            return fail("404", "Unknown session");
        }
        JsonArray program = table(eventId, "persprog");
        for (JsonElement element : rows(program, "sessionid", text(session, "id"))) {
            if (text(element.getAsJsonObject(), "attendeeid").equals(userId)) {
                return ok(element);
            }
        }
        if ("1".equals(text(session, "isfull")) || "1".equals(text(session, "isclosed"))) {
            return full();
        }
        JsonObject row = new JsonObject();
        row.addProperty("sessionid", text(session, "id"));
        row.addProperty("eventid", eventId);
        row.addProperty("attendeeid", userId);
        program.add(row);
        if ("1".equals(text(session, "registrationrequired"))) {
            countSeat(session, 1);
        }
        touch(eventId);
        return ok(row);
    }

    /** The user's registration for a session ends; its seat is free again. */
    private String myProgramRemove(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        JsonObject session = event(eventId) == null ? null : session(eventId, request.param("objectid"));
        if (session == null) {
            return fail("404", "Unknown session");
        }
        JsonArray program = table(eventId, "persprog");
        for (int i = program.size() - 1; i >= 0; i--) {
            JsonObject row = program.get(i).getAsJsonObject();
            if (text(row, "sessionid").equals(text(session, "id")) && text(row, "attendeeid").equals(userId)) {
                program.remove(i);
                if ("1".equals(text(session, "registrationrequired"))) {
                    countSeat(session, -1);
                }
                touch(eventId);
                return ok(row);
            }
        }
        return fail("404", "Not registered");
    }

    /** The invitee accepts (accept=1) or declines the meeting (sessionid): the status is kept. */
    private String meetingRespond(Request request) throws Exception {
        String eventId = request.param("eventid");
        String userId = userId(request);
        if (userId == null) {
            return fail("401", "Incorrect login");
        }
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        for (JsonElement meeting : rows(table(eventId, "meetings"), "id", request.param("sessionid"))) {
            JsonArray participants = meeting.getAsJsonObject().getAsJsonArray("participants");
            for (JsonElement participant : participants == null ? new JsonArray() : rows(participants, "attendeeid", userId)) {
                participant.getAsJsonObject().addProperty("meetingstatus", "1".equals(request.param("accept")) ? "confirmed" : "declined");
                touch(eventId);
                return ok(participant);
            }
        }
        return fail("404", "No invitation to this meeting");
    }

    /** The polls of a session, in data.votingpolls. */
    private String votingGet(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        JsonObject data = new JsonObject();
        data.add("votingpolls", rows(table(eventId, "votingpolls"), "sessionid", request.param("sessionid")));
        return ok(data);
    }

    /** An answer sent from a poll's page (poll_<id>.html): kept in the poll's event under "votinganswers". */
    private String votingAnswer(Request request) {
        String pollId = request.param("pollid");
        for (String eventId : db.getAsJsonObject("events").keySet()) {
            if (rows(table(eventId, "votingpolls"), "id", pollId).size() > 0) {
                if (request.param("answer").trim().isEmpty()) {
                    return fail("400", "No answer");
                }
                JsonObject row = new JsonObject();
                row.addProperty("pollid", pollId);
                row.addProperty("answer", request.param("answer"));
                table(eventId, "votinganswers").add(row);
                return ok(row);
            }
        }
        return fail("404", "Unknown poll");
    }

    /** The notes kept under the user's address, in data.notes. */
    private String notesGet(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        JsonObject data = new JsonObject();
        data.add("notes", rows(table(eventId, "notes"), "email", request.param("email")));
        return ok(data);
    }

    /** Keeps the user's note on an item (type, typeid) under the user's address: a new text replaces the old one. */
    private String notesSave(Request request) {
        String eventId = request.param("eventid");
        if (event(eventId) == null) {
            return fail("404", "Unknown event");
        }
        JsonArray notes = table(eventId, "notes");
        JsonObject note = null;
        for (JsonElement element : rows(notes, "email", request.param("email"))) {
            JsonObject row = element.getAsJsonObject();
            if (text(row, "type").equals(request.param("type")) && text(row, "typeid").equals(request.param("typeid"))) {
                note = row;
            }
        }
        if (note == null) {
            note = new JsonObject();
            note.addProperty("id", String.valueOf(9900 + notes.size() + 1));
            note.addProperty("eventid", eventId);
            note.addProperty("email", request.param("email"));
            note.addProperty("type", request.param("type"));
            note.addProperty("typeid", request.param("typeid"));
            notes.add(note);
        }
        note.addProperty("text", request.param("text"));
        JsonObject data = new JsonObject();
        data.add("notes", rows(notes, "id", text(note, "id")));
        return ok(data);
    }
}
