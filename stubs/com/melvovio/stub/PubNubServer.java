package com.melvovio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for PubNub's real-time messaging service, which can't be had here. The app keeps the
 * real pubnub-gson client and points its origin (the pubnub_origin setting) at this server on
 * 127.0.0.1, port 8091 (the system property melvovio.pubnub.port overrides it), over plain http.
 * It does, in PubNub's REST shapes, the calls the app makes:
 * <ul>
 * <li>publish: GET /publish/{pub}/{sub}/0/{channel}/0/{message json}: keeps the message under a
 * new timetoken (100 ns since the epoch) and answers [1,"Sent","timetoken"];</li>
 * <li>history: GET /v2/history/sub-key/{sub}/channel/{channel} with count, start (exclusive),
 * end (inclusive), reverse (oldest first) and include_token: [[messages], first, last];</li>
 * <li>subscribe: GET /v2/subscribe/{sub}/{channels}/0?tt=: tt 0 answers the current timetoken
 * at once; otherwise the messages of the channels after tt, waiting for one up to 20 s
 * ({"t":{"t":..,"r":1},"m":[..]});</li>
 * <li>leave, heartbeat and time, which the client calls on its own.</li>
 * </ul>
 * Messages are kept in memory per subscribe key and channel. Tests call {@link #start()} and
 * {@link #reset()}; {@link #main} serves until the process ends.
 */
public class PubNubServer {

    private static final String SHARED = "melvovio.stub.pubnub";
    private static final long WAIT_MILLIS = 20000;

    /** channel (subscribe key + "/" + channel) to its messages: {timetoken, message, publisher}. */
    private final Map<String, List<Object[]>> channels = new HashMap<String, List<Object[]>>();
    private long lastTimetoken;
    private HttpServer http;

    /** Starts the server once per process and gives its port; waits while another process holds the port. */
    @SuppressWarnings("unchecked")
    public static synchronized int start() throws IOException, InterruptedException {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().get(SHARED);
        if (shared != null) {
            return (Integer) shared.get("port");
        }
        final PubNubServer server = new PubNubServer();
        int port = Integer.parseInt(System.getProperty("melvovio.pubnub.port", "8091"));
        server.http = ApiServer.bind(port);
        server.http.createContext("/", exchange -> server.serve(exchange));
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        shared = new HashMap<String, Object>();
        shared.put("port", port);
        shared.put("reset", (Runnable) server::clear);
        shared.put("stop", (Runnable) () -> server.http.stop(0));
        System.getProperties().put(SHARED, shared);
        return port;
    }

    /** Forgets every message. */
    @SuppressWarnings("unchecked")
    public static void reset() {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().get(SHARED);
        if (shared != null) {
            ((Runnable) shared.get("reset")).run();
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized void stop() {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().remove(SHARED);
        if (shared != null) {
            ((Runnable) shared.get("stop")).run();
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("PubNub stand-in on http://127.0.0.1:" + start() + "/");
    }

    private synchronized void clear() {
        channels.clear();
        notifyAll();
    }

    // ---- transport

    private void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String body;
        int code = 200;
        try {
            if (path.length >= 7 && path[0].equals("publish")) {
                body = publish(path[2], path[4], path[6], query.get("uuid"));
            } else if (path.length >= 6 && path[0].equals("v2") && path[1].equals("history")) {
                body = history(path[3], path[5], query);
            } else if (path.length >= 4 && path[0].equals("v2") && path[1].equals("subscribe")) {
                body = subscribe(path[2], path[3], query.get("tt"));
            } else if (path.length >= 2 && path[0].equals("v2") && path[1].equals("presence")) {
                body = "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}";
            } else if (path.length >= 1 && path[0].equals("time")) {
                body = "[" + nextTimetoken() + "]";
            } else {
                code = 404;
                body = "{\"status\":404,\"error\":true,\"message\":\"Unknown call\"}";
            }
        } catch (Exception e) {
            code = 400;
            body = "{\"status\":400,\"error\":true,\"message\":" + new com.google.gson.JsonPrimitive(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    /** Timetokens grow strictly: the current time in 100 ns, or one more than the last one. */
    private synchronized long nextTimetoken() {
        lastTimetoken = Math.max(System.currentTimeMillis() * 10000L, lastTimetoken + 1);
        return lastTimetoken;
    }

    private List<Object[]> messages(String subKey, String channel) {
        String key = subKey + "/" + channel;
        if (!channels.containsKey(key)) {
            channels.put(key, new ArrayList<Object[]>());
        }
        return channels.get(key);
    }

    // ---- the calls

    private synchronized String publish(String subKey, String channel, String message, String publisher) {
        JsonElement payload = JsonParser.parseString(message);
        long timetoken = nextTimetoken();
        messages(subKey, channel).add(new Object[]{timetoken, payload, publisher == null ? "" : publisher});
        notifyAll();
        return "[1,\"Sent\",\"" + timetoken + "\"]";
    }

    private synchronized String history(String subKey, String channel, Map<String, String> query) {
        long start = query.containsKey("start") ? Long.parseLong(query.get("start")) : Long.MAX_VALUE;
        long end = query.containsKey("end") ? Long.parseLong(query.get("end")) : 0;
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 100;
        boolean reverse = "true".equals(query.get("reverse"));
        boolean withTimetoken = "true".equals(query.get("include_token"));
        List<Object[]> range = new ArrayList<Object[]>();
        for (Object[] message : messages(subKey, channel)) {
            long timetoken = (Long) message[0];
            // with reverse, start bounds from below (messages after it); else from above (before it)
            boolean inRange = reverse
                    ? (!query.containsKey("start") || timetoken > start) && (!query.containsKey("end") || timetoken <= end)
                    : timetoken < start && timetoken >= end;
            if (inRange) {
                range.add(message);
            }
        }
        // reverse: the oldest count messages of the range; else the newest; oldest first either way
        List<Object[]> page = reverse ? range.subList(0, Math.min(count, range.size()))
                : range.subList(Math.max(0, range.size() - count), range.size());
        JsonArray items = new JsonArray();
        for (Object[] message : page) {
            if (withTimetoken) {
                JsonObject item = new JsonObject();
                item.add("message", (JsonElement) message[1]);
                item.addProperty("timetoken", (Long) message[0]);
                items.add(item);
            } else {
                items.add((JsonElement) message[1]);
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(items);
        answer.add(page.isEmpty() ? 0 : (Long) page.get(0)[0]);
        answer.add(page.isEmpty() ? 0 : (Long) page.get(page.size() - 1)[0]);
        return answer.toString();
    }

    private synchronized String subscribe(String subKey, String channelList, String tt) throws InterruptedException {
        long since = tt == null || tt.isEmpty() ? 0 : Long.parseLong(tt);
        if (since == 0) {
            return envelope(nextTimetoken(), new JsonArray());
        }
        List<String> names = Arrays.asList(channelList.split(","));
        long until = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            JsonArray found = new JsonArray();
            long newest = since;
            for (String channel : names) {
                for (Object[] message : messages(subKey, channel)) {
                    long timetoken = (Long) message[0];
                    if (timetoken > since) {
                        JsonObject item = new JsonObject();
                        item.addProperty("a", "1");
                        item.addProperty("f", 0);
                        item.addProperty("i", (String) message[2]);
                        JsonObject published = new JsonObject();
                        published.addProperty("t", String.valueOf(timetoken));
                        published.addProperty("r", 1);
                        item.add("p", published);
                        item.addProperty("k", subKey);
                        item.addProperty("c", channel);
                        item.add("d", (JsonElement) message[1]);
                        found.add(item);
                        newest = Math.max(newest, timetoken);
                    }
                }
            }
            long left = until - System.currentTimeMillis();
            if (found.size() > 0 || left <= 0) {
                return envelope(newest, found);
            }
            wait(left);
        }
    }

    private static String envelope(long timetoken, JsonArray messages) {
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(timetoken));
        t.addProperty("r", 1);
        JsonObject answer = new JsonObject();
        answer.add("t", t);
        answer.add("m", messages);
        return answer.toString();
    }
}
