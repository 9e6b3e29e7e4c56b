package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of the HTTP stand-in servers: an HttpServer on the loopback address that stubs/hosts
 * gives the server's host, with the request's query and form values parsed into a map (the
 * body's text is kept too, as the exchange's attribute BODY).
 */
public abstract class HttpStandIn {
    /** The exchange attribute that holds the request's body as text (for JSON bodies). */
    protected static final String BODY = "standin.body";
    private final HttpServer server;

    protected HttpStandIn(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/", exchange -> {
            try {
                Map<String, String> values = parse(exchange.getRequestURI().getRawQuery());
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                exchange.setAttribute(BODY, body);
                values.putAll(parse(body));
                answer(exchange, exchange.getRequestURI().getPath(), values);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public HttpStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers one request; path is the URL's path, values its query and form values. */
    protected abstract void answer(HttpExchange exchange, String path, Map<String, String> values) throws Exception;

    protected static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends the picture of that name kept beside the stand-ins (stubs/servers/standin); 404 without one. */
    protected static void sendPicture(HttpExchange exchange, String name) throws IOException {
        File picture = new File("stubs/servers/standin", name);
        send(exchange, picture.isFile() ? 200 : 404, "image/png", picture.isFile() ? Files.readAllBytes(picture.toPath()) : new byte[0]);
    }

    protected static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue; // a name without a value: the client's null
            }
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }
}
