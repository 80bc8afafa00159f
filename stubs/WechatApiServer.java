/*
 * Stand-in for WeChat's API server, which can't be reached from here: it issues access tokens and
 * JS API tickets for the mini programs registered on its command line, on the loopback address.
 * Run: java stubs/WechatApiServer.java PORT APPID:SECRET [APPID:SECRET...]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WechatApiServer {
    static final Map<String, String> secrets = new HashMap<>();
    /**
     * Tokens are kept and accepted for the whole run, though answers say expires_in 7200; WeChat
     * stops accepting one after that time.
     */
    static final Set<String> tokens = new HashSet<>();

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            secrets.put(pair[0], pair[1]);
        }
        // The default executor runs one request at a time, so the plain collections are safe.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        // grant_type is ignored here, while WeChat checks it.
        server.createContext("/cgi-bin/token", exchange -> {
            Map<String, String> query = query(exchange);
            String appid = query.get("appid");
            if (!secrets.containsKey(appid)) {
                answer(exchange, "{\"errcode\":40013,\"errmsg\":\"invalid appid\"}");
            } else if (!secrets.get(appid).equals(query.get("secret"))) {
                answer(exchange, "{\"errcode\":40125,\"errmsg\":\"invalid appsecret\"}");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                answer(exchange, "{\"access_token\":\"" + token + "\",\"expires_in\":7200}");
            }
        });
        // The type parameter is ignored here; WeChat uses it to choose the kind of ticket.
        server.createContext("/cgi-bin/ticket/getticket", exchange -> {
            if (tokens.contains(query(exchange).get("access_token"))) {
                String ticket = UUID.randomUUID().toString().replace("-", "");
                answer(exchange, "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"" + ticket + "\",\"expires_in\":7200}");
            } else {
                answer(exchange, "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
            }
        });
        server.start();
        System.out.println("WeChat API stand-in on port " + args[0]);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyvalue = pair.split("=", 2);
            query.put(keyvalue[0], keyvalue.length > 1 ? URLDecoder.decode(keyvalue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }
}
