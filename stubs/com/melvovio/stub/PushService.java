package com.melvovio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the platform's push service (the host that gives an app the token its pushes are
 * sent to), which can't be had here. ApiServer serves it under /push/ on its port, where the app's
 * push_service_url setting points: POST register with the app's package as "app" answers
 * {"token": ...}, a new token for an app the first time, the same one after that.
 */
public class PushService implements HttpHandler {

    private final Map<String, String> tokens = new HashMap<String, String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String app = "";
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("app=")) {
                app = URLDecoder.decode(pair.substring("app=".length()), StandardCharsets.UTF_8);
            }
        }
        int code = 200;
        String answer;
        if (!exchange.getRequestURI().getPath().equals("/push/register") || app.isEmpty()) {
            code = 404;
            answer = "{\"error\":\"Unknown call or no app\"}";
        } else {
            synchronized (tokens) {
                answer = "{\"token\":\"" + tokens.computeIfAbsent(app, name -> UUID.randomUUID().toString()) + "\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
