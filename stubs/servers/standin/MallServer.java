package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the mall API (another party's server) on service.example/api/ and the mall host's
 * api/ reports: the catalogue of mall.json beside this file, and in memory each customer's
 * default merchant and favourites. The customer is the one that common/saveCustomer named for the
 * session (the cookie); a data/ call without one is answered with code 401. Answers use the JsonData envelope (success, items, totalCount, addon).
 */
public class MallServer extends HttpStandIn {
    private final JSONObject catalogue;
    private final Map<String, Integer> defaultMerchant = new HashMap<>();
    private final Map<String, Set<Integer>> favourites = new HashMap<>();
    /** Every report posted to api/app_shop and api/app_buy, with its path as "path". */
    public final java.util.List<Map<String, String>> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    public MallServer() throws IOException, JSONException {
        super("service.example", 80);
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servers/standin/mall.json")),
                StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        new MallServer().start();
    }

    /** Makes the merchant the customer's default, as a merchant list's choice does. */
    public void setDefaultMerchant(int customerId, int merchantId) {
        defaultMerchant.put(String.valueOf(customerId), merchantId);
    }

    private static String customer(HttpExchange ex, Map<String, String> v) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("customer=")) {
                    return part.trim().substring("customer=".length());
                }
            }
        }
        return null;
    }

    private static String envelope(JSONArray items, int total, JSONObject addon) throws JSONException {
        return new JSONObject().put("success", true).put("code", 200).put("items", items == null ? new JSONArray() : items)
                .put("totalCount", total).put("addon", addon == null ? new JSONObject() : addon).toString();
    }

    private static String error(int code, String detail) throws JSONException {
        return new JSONObject().put("success", false).put("code", code).put("detail", detail).put("addon", new JSONObject())
                .toString();
    }

    private JSONObject merchant(int id) throws JSONException {
        JSONArray merchants = catalogue.getJSONArray("merchants");
        for (int i = 0; i < merchants.length(); i++) {
            if (merchants.getJSONObject(i).getInt("merchant_id") == id) {
                return merchants.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject product(int id, Set<Integer> liked) throws JSONException {
        JSONArray products = catalogue.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getInt("product_id") == id) {
                return new JSONObject(p.toString()).put("flag_favorite", liked.contains(id) ? 1 : 0);
            }
        }
        return null;
    }

    @Override
    protected synchronized void answer(HttpExchange ex, String path, Map<String, String> v) throws Exception {
        String action = path.substring(path.indexOf("/api/") + 5);
        String who = customer(ex, v);
        Set<Integer> liked = favourites.computeIfAbsent(String.valueOf(who), k -> new LinkedHashSet<>());
        if (action.startsWith("app_")) {
            v.put("path", action);
            reports.add(v);
            sendJson(ex, envelope(null, 0, null));
            return;
        }
        if (action.startsWith("data/") && who == null) {
            sendJson(ex, error(401, "no session"));
            return;
        }
        switch (action) {
        case "common/saveCustomer":
            ex.getResponseHeaders().add("Set-Cookie", "customer=" + v.get("customer_id") + "; Path=/");
            Integer chosen = defaultMerchant.get(v.get("customer_id"));
            sendJson(ex, envelope(null, 0, new JSONObject().put("merchant_id", chosen == null ? 0 : chosen)));
            break;
        case "data/getMerchant": {
            JSONObject m = merchant(Integer.parseInt(v.get("merchant_id")));
            sendJson(ex, m == null ? error(404, "No such merchant") : envelope(null, 0, new JSONObject().put("merchant", m)));
            break;
        }
        case "data/getProductList":
        case "data/getFavoriteProductList": {
            boolean onlyLiked = action.endsWith("getFavoriteProductList");
            String category = v.get("product_category");
            String words = v.getOrDefault("key_words", "");
            JSONArray all = new JSONArray();
            JSONArray products = catalogue.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                boolean inCategory = category == null || category.isEmpty() || category.equals("0")
                        || category.equals(p.getString("product_category"));
                if (!p.getString("product_name").contains(words)) {
                    continue;
                }
                if ((!onlyLiked || liked.contains(p.getInt("product_id"))) && inCategory) {
                    all.put(product(p.getInt("product_id"), liked));
                }
            }
            int start = Integer.parseInt(v.getOrDefault("start", "0"));
            int limit = Integer.parseInt(v.getOrDefault("limit", "20"));
            JSONArray page = new JSONArray();
            for (int i = start; i < Math.min(all.length(), start + limit); i++) {
                page.put(all.get(i));
            }
            sendJson(ex, envelope(page, all.length(), null));
            break;
        }
        case "data/getCountProduct":
            sendJson(ex, envelope(null, 0, new JSONObject().put("product_count", catalogue.getJSONArray("products").length())
                    .put("product_favorite_count", liked.size())));
            break;
        case "data/getProduct": {
            JSONObject p = product(Integer.parseInt(v.get("product_id")), liked);
            JSONArray recommended = new JSONArray();
            JSONArray ids = p.getJSONArray("recommend_merchant");
            for (int i = 0; i < ids.length(); i++) {
                recommended.put(merchant(ids.getInt(i)));
            }
            p.put("recommend_merchant", recommended);
            sendJson(ex, envelope(null, 0, p));
            break;
        }
        case "data/addFavorite":
            liked.add(Integer.parseInt(v.get("product_id")));
            sendJson(ex, envelope(null, 0, null));
            break;
        case "data/cancelFavorite":
            liked.remove(Integer.valueOf(v.get("product_id")));
            sendJson(ex, envelope(null, 0, null));
            break;
        default:
            sendJson(ex, error(404, "no " + action));
        }
    }
}
