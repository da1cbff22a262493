/*
 * Stand-in for the game's server, the far end of com.fenranex.core.net.ServerApi; not the real server.
 * A JDK HttpServer on the loopback address that answers the crash report API, prints each request and
 * keeps the bodies it got. Start it by hand with `java stubs/server/GameServer.java PORT` and point the
 * app's BuildConfig ServerUrl at http://127.0.0.1:PORT, or run it in-process from a test.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameServer {
    /** Constants.API_APP_CRASH */
    public static final String API_APP_CRASH = "/api/62da543241db9";
    private static final String[] CRASH_FIELDS = {"pkg_name", "session_id", "crash_info"};

    private final HttpServer mServer;
    /** The request bodies, in the order they came. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** Port 0 takes a free one. */
    public GameServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
        received.add(body);

        int status = 200;
        String answer = "{\"code\":0,\"data\":null,\"msg\":\"ok\"}";
        if (!API_APP_CRASH.equals(path)) {
            status = 404;
            answer = "{\"code\":404,\"msg\":\"unknown path " + path + "\"}";
        } else {
            Set<String> keys = topLevelKeys(body);
            for (String field : CRASH_FIELDS) {
                if (!keys.contains(field)) {
                    answer = "{\"code\":1,\"msg\":\"" + field + " missing\"}";
                    break;
                }
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The keys of a JSON object's own members: strings at depth 1 followed by a colon. */
    static Set<String> topLevelKeys(String json) {
        Set<String> keys = new HashSet<>();
        int depth = 0;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (i++; i < json.length() && json.charAt(i) != '"'; i++) {
                    if (json.charAt(i) == '\\') i++;
                    if (i < json.length()) s.append(json.charAt(i));
                }
                int j = i + 1;
                while (j < json.length() && Character.isWhitespace(json.charAt(j))) j++;
                if (depth == 1 && j < json.length() && json.charAt(j) == ':') keys.add(s.toString());
            }
        }
        return keys;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Game server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
