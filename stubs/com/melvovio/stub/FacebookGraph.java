package com.melvovio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/**
 * Stands in for Facebook's Graph API (a sign-in and sharing service that can't be had here), for
 * the calls the photo share module makes: a page's photos ({page}/photos, from the seed's
 * "facebook.pages"), their pictures (GET thumb/NAME and original/NAME, files in stubs/stream/),
 * a photo upload with its message (POST me/photos, multipart "source" and "message"; kept, and
 * served again as GET photo/ID) and a link on the user's wall (POST me/feed: link, message; kept).
 * ApiServer serves it under /graph/ on its port; its data lives in the seed's "facebook" section,
 * so ApiServer.reset() empties what was posted.
 */
public class FacebookGraph implements HttpHandler {

    private final Supplier<JsonObject> data;
    private final java.util.Map<String, byte[]> uploads = new java.util.HashMap<String, byte[]>();

    FacebookGraph(Supplier<JsonObject> data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/graph/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (this) {
            JsonObject facebook = data.get();
            if (path.endsWith("/photos") && !path.equals("me/photos")) {
                String page = path.substring(0, path.length() - "/photos".length());
                JsonObject answer = new JsonObject();
                JsonObject pages = facebook.getAsJsonObject("pages");
                answer.add("data", pages.has(page) ? pages.get(page) : new JsonArray());
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("thumb/") || path.startsWith("original/")) {
                InputStream in = FacebookGraph.class.getResourceAsStream("/stream/" + path.substring(path.indexOf('/') + 1));
                send(exchange, in == null ? 404 : 200, "image/png", in == null ? new byte[0] : in.readAllBytes());
            } else if (path.startsWith("photo/")) {
                byte[] photo = uploads.get(path.substring("photo/".length()));
                send(exchange, photo == null ? 404 : 200, "image/png", photo == null ? new byte[0] : photo);
            } else if (path.equals("me/photos")) {
                upload(exchange, facebook, body);
            } else if (path.equals("me/feed")) {
                JsonObject post = new JsonObject();
                post.addProperty("id", "post" + (facebook.getAsJsonArray("feed").size() + 1));
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    String[] parts = pair.split("=", 2);
                    if (parts.length == 2 && (parts[0].equals("link") || parts[0].equals("message"))) {
                        post.addProperty(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                    }
                }
                if (!post.has("link")) {
                    send(exchange, 400, "application/json", "{\"error\":{\"message\":\"No link\"}}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                facebook.getAsJsonArray("feed").add(post);
                JsonObject answer = new JsonObject();
                answer.addProperty("id", post.get("id").getAsString());
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "application/json", "{\"error\":{\"message\":\"Unknown call\"}}".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** A multipart photo upload: the "source" part's bytes and the "message" part's text. */
    private void upload(HttpExchange exchange, JsonObject facebook, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? null : "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] source = null;
        String message = "";
        if (boundary != null) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                if (headers.contains("name=\"source\"")) {
                    source = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (headers.contains("name=\"message\"")) {
                    message = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }
        }
        if (source == null || source.length == 0) {
            send(exchange, 400, "application/json", "{\"error\":{\"message\":\"No photo\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray photos = facebook.getAsJsonArray("photos");
        String id = "photo" + (photos.size() + 1);
        uploads.put(id, source);
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("message", message);
        photo.addProperty("bytes", source.length);
        photo.addProperty("link", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/graph/photo/" + id);
        photos.add(photo);
        send(exchange, 200, "application/json", photo.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
