package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The device link's web service (meplus.example, sdk_config.ini [web]) on 127.0.0.7:80: it takes
 * the devices' descriptions and service lists (POST /device/info, /device/services with JSON) and
 * keeps them for a test to read.
 */
public class MeplusWeb extends HttpStandIn {
    public final List<JSONObject> devices = new CopyOnWriteArrayList<>();
    public final List<JSONObject> services = new CopyOnWriteArrayList<>();

    public MeplusWeb() throws IOException {
        super("meplus.example", 80);
    }

    @Override
    protected void answer(HttpExchange exchange, String path, Map<String, String> values) throws Exception {
        JSONObject body = new JSONObject((String) exchange.getAttribute(BODY));
        if ("/device/info".equals(path)) {
            devices.add(body);
        } else if ("/device/services".equals(path)) {
            services.add(body);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        sendJson(exchange, "{\"result\":\"0\"}");
    }

    public static void main(String[] args) throws IOException {
        new MeplusWeb().start();
    }
}
