package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Stand-in for the promotion servers (another party's) on function.promo.example and
 * promo-service.example: whether a promotion runs and its page, and which phones get a red
 * packet (getStatusServlet) with the page the shared link opens (jump.jsp). Tests set
 * promotion, checkDelayMillis and redPacketPhones.
 */
public class PromoServer extends HttpStandIn {
    /** Whether a promotion runs now. */
    public volatile boolean promotion;
    /** How long the promotion check takes to answer. */
    public volatile long checkDelayMillis;
    /** The phones that get a red packet after printing. */
    public final Set<String> redPacketPhones = new CopyOnWriteArraySet<>();

    public PromoServer() throws IOException {
        super("function.promo.example", 80);
    }

    public static void main(String[] args) throws IOException {
        new PromoServer().start();
    }

    @Override
    protected void answer(HttpExchange ex, String path, Map<String, String> v) throws Exception {
        if (path.endsWith("/getDebugPromotion.php")) {
            Thread.sleep(checkDelayMillis);
            JSONObject answer = new JSONObject().put("hasPromotion", promotion);
            if (promotion) {
                answer.put("props", new JSONObject().put("url", "http://function.promo.example/app/promotion.html").toString());
            }
            sendJson(ex, answer.toString());
        } else if (path.endsWith("/getStatusServlet")) {
            sendJson(ex, new JSONObject().put("active", redPacketPhones.contains(v.get("userid"))).toString());
        } else if (path.endsWith("/promotion.html") || path.endsWith("/jump.jsp")) {
            send(ex, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }
}
