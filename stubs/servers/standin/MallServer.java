/*
 * Keeps every customer's state in in-memory maps keyed by the customer string from the cookie, and
 * answers requests through the one synchronized answer method, which serves /img/ pictures first
 * and otherwise switches on the part of the path after /api/. Addresses, order lines and orders
 * all take their ids from the one counter lastId, so no two of them share an id.
 */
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
 * default merchant, favourites, carts, addresses and orders, merchants by distance or in a map's view, the counts of the
 * product menus, and the pictures that the catalogue names (/img/). The customer is the one that common/saveCustomer named for the
 * session (the cookie); a data/ call without one is answered with code 401. Answers use the JsonData envelope (success, items, totalCount, addon).
 */
public class MallServer extends HttpStandIn {
    /** How far a merchant may be to count as nearby in the merchant list. */
    private static final double NEARBY_KM = 50;
    private final JSONObject catalogue;
    private final Map<String, Integer> defaultMerchant = new HashMap<>();
    private final Map<String, Set<Integer>> favourites = new HashMap<>();
    /** Each customer's addresses and orders, newest last. */
    private final Map<String, java.util.List<JSONObject>> addresses = new HashMap<>();
    private final Map<String, java.util.List<JSONObject>> orders = new HashMap<>();
    private int lastId;
    /** Each customer's cart at each merchant: product id to quantity. */
    private final Map<String, Map<Integer, Integer>> carts = new HashMap<>();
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

    /** The cart of a customer at a merchant. */
    private Map<Integer, Integer> cart(Object customer, Object merchantId) {
        return carts.computeIfAbsent(customer + "/" + merchantId, k -> new java.util.TreeMap<>());
    }

    /** Puts the product in the customer's cart at the merchant, as the merchant's product list does. */
    public synchronized void putInCart(int customerId, int merchantId, int productId, int quantity) {
        cart(customerId, merchantId).put(productId, quantity);
    }

    /** Adds an address in the district to the customer's, as the address form does; the first is the default. */
    public synchronized int addAddress(int customerId, int districtId, String contact) throws JSONException {
        Map<String, String> v = new HashMap<>();
        v.put("district_id", String.valueOf(districtId));
        v.put("address_contact", contact);
        v.put("address_phone", "13800000000");
        v.put("address_content", "1 Test Street");
        v.put("address_zipcode", "100000");
        java.util.List<JSONObject> list = mine(addresses, String.valueOf(customerId));
        list.add(address(new JSONObject(), v).put("address_id", ++lastId).put("address_default", list.isEmpty() ? 1 : 0));
        return lastId;
    }

    /** How many of the product the customer has in the cart at the merchant. */
    public synchronized int quantityInCart(int customerId, int merchantId, int productId) {
        return cart(customerId, merchantId).getOrDefault(productId, 0);
    }

    /** The customer's orders as the order list shows them, newest first. */
    public synchronized java.util.List<JSONObject> orders(int customerId) {
        return newestFirst(String.valueOf(customerId));
    }

    private java.util.List<JSONObject> newestFirst(String who) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>(mine(orders, who));
        java.util.Collections.reverse(list);
        return list;
    }

    private static String customer(HttpExchange ex) {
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

    private static java.util.List<JSONObject> mine(Map<String, java.util.List<JSONObject>> all, String who) {
        return all.computeIfAbsent(who, k -> new java.util.ArrayList<>());
    }

    private static String envelope(JSONArray items, int total, JSONObject addon) throws JSONException {
        return new JSONObject().put("success", true).put("code", 200).put("items", items == null ? new JSONArray() : items)
                .put("totalCount", total).put("addon", addon == null ? new JSONObject() : addon).toString();
    }

    private static String error(int code, String detail) throws JSONException {
        return new JSONObject().put("success", false).put("code", code).put("detail", detail).put("addon", new JSONObject())
                .toString();
    }

    /** The merchant (or station) with its distance in km from the caller's latitude and longitude. */
    private static JSONObject withDistance(JSONObject place, String prefix, Map<String, String> v) throws JSONException {
        JSONObject copy = new JSONObject(place.toString());
        if (v.containsKey("latitude") && v.containsKey("longitude")) {
            double lat1 = Math.toRadians(Double.parseDouble(v.get("latitude")));
            double lat2 = Math.toRadians(place.getDouble(prefix + "_latitude"));
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(place.getDouble(prefix + "_longitude") - Double.parseDouble(v.get("longitude")));
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            copy.put("distance", 6371 * 2 * Math.asin(Math.sqrt(a)));
        }
        return copy;
    }

    private static JSONArray page(java.util.List<JSONObject> all, Map<String, String> v) {
        int start = Integer.parseInt(v.getOrDefault("start", "0"));
        int limit = Integer.parseInt(v.getOrDefault("limit", "20"));
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(all.size(), start + limit); i++) {
            page.put(all.get(i));
        }
        return page;
    }

    /** The cart in CartBean's form: totals under "cart", lines under "product". */
    private JSONObject cart(Map<Integer, Integer> lines, Set<Integer> liked) throws JSONException {
        JSONArray products = new JSONArray();
        int quantity = 0;
        double price = 0;
        for (Map.Entry<Integer, Integer> line : lines.entrySet()) {
            JSONObject p = product(line.getKey(), liked);
            double lineTotal = p.getDouble("product_price_sale") * line.getValue();
            products.put(new JSONObject().put("product_id", line.getKey()).put("product_name", p.getString("product_name"))
                    .put("product_image", p.optString("product_image", "")).put("message", new JSONArray())
                    .put("product_price_sale", p.getDouble("product_price_sale")).put("quantity", line.getValue())
                    .put("price_total", lineTotal));
            quantity += line.getValue();
            price += lineTotal;
        }
        return new JSONObject().put("product", products).put("cart", new JSONObject().put("quantity_total", quantity)
                .put("price_total", price).put("price_total_real", price).put("merchant_config_freight", 0)
                .put("flg_placeorder", lines.isEmpty() ? 0 : 1));
    }

    /** Whether the product is of the category: its own, or a kind of printer it is (single, multi, color, 1 to 3). */
    private static boolean inCategory(JSONObject product, String category) throws JSONException {
        JSONArray kinds = product.optJSONArray("printer_types");
        for (int i = 0; kinds != null && i < kinds.length(); i++) {
            if (category.equals(kinds.getString(i))) {
                return true;
            }
        }
        return category.equals(product.getString("product_category"));
    }

    /** The ids of the products that the customer ordered from the merchant. */
    private Set<Integer> purchased(String who, String merchantId) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JSONObject order : mine(orders, who)) {
            if (String.valueOf(order.getInt("merchant_id")).equals(merchantId)) {
                JSONArray lines = order.getJSONArray("product_list");
                for (int i = 0; i < lines.length(); i++) {
                    ids.add(lines.getJSONObject(i).getInt("product_id"));
                }
            }
        }
        return ids;
    }

    /** A product's detail page: its linked products, the merchants that carry it and the stations near the caller, with distances. */
    private JSONObject detail(JSONObject p, Map<String, String> v, Set<Integer> liked) throws JSONException {
        JSONArray linked = new JSONArray();
        JSONArray ids = p.optJSONArray("linked_product");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            linked.put(product(ids.getInt(i), liked));
        }
        JSONArray recommended = new JSONArray();
        ids = p.getJSONArray("recommend_merchant");
        for (int i = 0; i < ids.length(); i++) {
            recommended.put(withDistance(merchant(ids.getInt(i)), "merchant", v));
        }
        JSONArray stations = new JSONArray();
        JSONArray all = catalogue.getJSONArray("stations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject station = withDistance(all.getJSONObject(i), "service_station", v);
            if (station.optDouble("distance", 0) <= NEARBY_KM) {
                stations.put(station);
            }
        }
        return p.put("linked_product_list", linked).put("recommend_merchant", recommended).put("nearby_service_station", stations);
    }

    private static boolean carries(JSONObject product, String merchantId) throws JSONException {
        JSONArray ids = product.getJSONArray("recommend_merchant");
        for (int i = 0; i < ids.length(); i++) {
            if (String.valueOf(ids.getInt(i)).equals(merchantId)) {
                return true;
            }
        }
        return false;
    }

    /** The address with the province, city and district that its district id has in the district tree. */
    private JSONObject address(JSONObject address, Map<String, String> v) throws JSONException {
        for (String key : new String[] {"address_content", "address_zipcode", "address_contact", "address_phone"}) {
            if (v.containsKey(key)) {
                address.put(key, v.get(key));
            }
        }
        JSONArray provinces = catalogue.getJSONArray("districts");
        for (int p = 0; p < provinces.length(); p++) {
            JSONArray cities = provinces.getJSONArray(p).getJSONArray(2);
            for (int c = 0; c < cities.length(); c++) {
                JSONArray districts = cities.getJSONArray(c).getJSONArray(2);
                for (int d = 0; d < districts.length(); d++) {
                    if (String.valueOf(districts.getJSONArray(d).getInt(0)).equals(v.get("district_id"))) {
                        return address.put("province_id", provinces.getJSONArray(p).getInt(0))
                                .put("province_title", provinces.getJSONArray(p).getString(1))
                                .put("city_id", cities.getJSONArray(c).getInt(0)).put("city_title", cities.getJSONArray(c).getString(1))
                                .put("district_id", districts.getJSONArray(d).getInt(0))
                                .put("district_title", districts.getJSONArray(d).getString(1));
                    }
                }
            }
        }
        return null;
    }

    private static JSONObject byId(java.util.List<JSONObject> list, String key, String id) {
        for (JSONObject item : list) {
            if (String.valueOf(item.optInt(key)).equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The entry of the catalogue's list whose key has the id. */
    private JSONObject find(String list, String key, Object id) throws JSONException {
        JSONArray entries = catalogue.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (String.valueOf(entries.getJSONObject(i).getInt(key)).equals(String.valueOf(id))) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject merchant(int id) throws JSONException {
        return find("merchants", "merchant_id", id);
    }

    private JSONObject product(int id, Set<Integer> liked) throws JSONException {
        JSONObject p = find("products", "product_id", id);
        return p == null ? null : new JSONObject(p.toString()).put("flag_favorite", liked.contains(id) ? 1 : 0);
    }

    @Override
    protected synchronized void answer(HttpExchange ex, String path, Map<String, String> v) throws Exception {
        if (path.startsWith("/img/")) {
            sendPicture(ex, path.substring("/img/".length()));
            return;
        }
        String action = path.substring(path.indexOf("/api/") + 5);
        String who = customer(ex);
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
        case "data/getMerchantList": {
            java.util.List<JSONObject> all = new java.util.ArrayList<>();
            JSONArray merchants = catalogue.getJSONArray("merchants");
            for (int i = 0; i < merchants.length(); i++) {
                JSONObject m = withDistance(merchants.getJSONObject(i), "merchant", v);
                if (m.optDouble("distance", 0) <= NEARBY_KM) {
                    all.add(m);
                }
            }
            all.sort(java.util.Comparator.comparingDouble(m -> m.optDouble("distance", 0)));
            sendJson(ex, envelope(page(all, v), all.size(), null));
            break;
        }
        case "data/getMerchantRangeList": {
            double west = Math.min(Double.parseDouble(v.get("longitude_top")), Double.parseDouble(v.get("longitude_bottom")));
            double east = Math.max(Double.parseDouble(v.get("longitude_top")), Double.parseDouble(v.get("longitude_bottom")));
            double south = Math.min(Double.parseDouble(v.get("latitude_top")), Double.parseDouble(v.get("latitude_bottom")));
            double north = Math.max(Double.parseDouble(v.get("latitude_top")), Double.parseDouble(v.get("latitude_bottom")));
            JSONArray inView = new JSONArray();
            JSONArray merchants = catalogue.getJSONArray("merchants");
            for (int i = 0; i < merchants.length(); i++) {
                JSONObject m = merchants.getJSONObject(i);
                double lat = m.getDouble("merchant_latitude");
                double lng = m.getDouble("merchant_longitude");
                if (lng >= west && lng <= east && lat >= south && lat <= north) {
                    inView.put(m);
                }
            }
            sendJson(ex, envelope(inView, inView.length(), null));
            break;
        }
        case "data/editDefaultMerchant": {
            int id = Integer.parseInt(v.get("merchant_id"));
            if (merchant(id) == null) {
                sendJson(ex, error(404, "No such merchant"));
            } else {
                defaultMerchant.put(who, id);
                sendJson(ex, envelope(null, 0, null));
            }
            break;
        }
        case "data/getDefaultMerchant": {
            Integer current = defaultMerchant.get(who);
            JSONObject addon = new JSONObject().put("existed", current != null);
            if (current != null) {
                addon.put("merchant", withDistance(merchant(current), "merchant", v));
            }
            sendJson(ex, envelope(null, 0, addon));
            break;
        }
        case "data/getServiceStation": {
            JSONObject found = find("stations", "service_station_id", v.get("service_station_id"));
            sendJson(ex, found == null ? error(404, "No such service station")
                    : envelope(null, 0, new JSONObject().put("station", withDistance(found, "service_station", v))));
            break;
        }
        case "data/getMerchant": {
            JSONObject m = merchant(Integer.parseInt(v.get("merchant_id")));
            sendJson(ex, m == null ? error(404, "No such merchant")
                    : envelope(null, 0, new JSONObject().put("merchant", withDistance(m, "merchant", v))));
            break;
        }
        case "data/getDistrictTree":
            sendJson(ex, new JSONObject().put("success", true).put("code", 200).put("items", new JSONArray())
                    .put("addon", catalogue.getJSONArray("districts")).toString());
            break;
        case "data/getAddressList":
            sendJson(ex, envelope(new JSONArray(mine(addresses, who)), mine(addresses, who).size(), null));
            break;
        case "data/getDefaultAddress": {
            JSONObject defaultAddress = byId(mine(addresses, who), "address_default", "1");
            sendJson(ex, envelope(null, 0, defaultAddress == null ? new JSONObject() : defaultAddress));
            break;
        }
        case "data/createAddress":
        case "data/editAddress": {
            java.util.List<JSONObject> list = mine(addresses, who);
            JSONObject old = action.endsWith("editAddress") ? byId(list, "address_id", v.get("address_id")) : new JSONObject();
            JSONObject changed = old == null ? null : address(new JSONObject(old.toString()), v);
            if (changed == null || changed.optString("address_contact").isEmpty() || changed.optString("address_phone").isEmpty()
                    || changed.optString("address_content").isEmpty()) {
                sendJson(ex, error(400, "Address incomplete"));
                break;
            }
            if (old.has("address_id")) {
                list.set(list.indexOf(old), changed);
            } else {
                // the first address is the default one
                list.add(changed.put("address_id", ++lastId).put("address_default", list.isEmpty() ? 1 : 0));
            }
            sendJson(ex, envelope(null, 0, changed));
            break;
        }
        case "data/deleteAddress":
        case "data/setDefaultAddress": {
            java.util.List<JSONObject> list = mine(addresses, who);
            JSONObject target = byId(list, "address_id", v.get("address_id"));
            if (target == null) {
                sendJson(ex, error(404, "No such address"));
                break;
            }
            if (action.endsWith("deleteAddress")) {
                list.remove(target);
            } else {
                for (JSONObject a : list) {
                    a.put("address_default", a == target ? 1 : 0);
                }
            }
            sendJson(ex, envelope(null, 0, null));
            break;
        }
        case "data/placeOrder": {
            Map<Integer, Integer> lines = cart(who, v.get("merchant_id"));
            JSONObject to = byId(mine(addresses, who), "address_id", v.get("address_id"));
            if (lines.isEmpty() || to == null) {
                sendJson(ex, error(400, lines.isEmpty() ? "The cart is empty" : "No such address"));
                break;
            }
            JSONObject cart = cart(lines, liked);
            JSONArray products = new JSONArray();
            for (int i = 0; i < cart.getJSONArray("product").length(); i++) {
                JSONObject line = cart.getJSONArray("product").getJSONObject(i);
                products.put(new JSONObject().put("product_id", line.getInt("product_id")).put("order_product_id", ++lastId)
                        .put("product_name", line.getString("product_name")).put("product_price", line.getDouble("product_price_sale"))
                        .put("order_product_quantity", line.getInt("quantity")).put("product_image", ""));
            }
            JSONObject order = new JSONObject().put("order_id", ++lastId).put("order_status", -1)
                    .put("merchant_name", merchant(Integer.parseInt(v.get("merchant_id"))).getString("merchant_name"))
                    .put("order_time_create", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
                    .put("order_province_title", to.getString("province_title")).put("order_city_title", to.getString("city_title"))
                    .put("order_district_title", to.getString("district_title")).put("order_price", cart.getJSONObject("cart").getDouble("price_total"))
                    .put("merchant_config_freight", 0).put("product_list", products).put("merchant_id", Integer.parseInt(v.get("merchant_id")));
            for (String key : new String[] {"address_contact", "address_phone", "address_zipcode", "address_content"}) {
                order.put(key, to.getString(key));
            }
            for (String key : new String[] {"order_invoice_flag", "order_invoice_type", "order_invoice_title", "order_payment_type", "order_remark"}) {
                order.put(key, v.getOrDefault(key, ""));
            }
            mine(orders, who).add(order);
            lines.clear();
            sendJson(ex, envelope(null, 0, new JSONObject().put("order_id", order.getInt("order_id"))));
            break;
        }
        case "data/getOrderList": {
            java.util.List<JSONObject> newestFirst = newestFirst(who);
            sendJson(ex, envelope(page(newestFirst, v), newestFirst.size(), null));
            break;
        }
        case "data/cancelOrder": {
            JSONObject order = byId(mine(orders, who), "order_id", v.get("order_id"));
            if (order == null || order.getInt("order_status") != -1) {
                sendJson(ex, error(400, "The order can no longer be cancelled"));
                break;
            }
            order.put("order_status", 0);
            sendJson(ex, envelope(null, 0, null));
            break;
        }
        case "data/getCartContent":
        case "data/setProductQuantity": {
            Map<Integer, Integer> lines = cart(who, v.get("merchant_id"));
            if (action.endsWith("setProductQuantity")) {
                int id = Integer.parseInt(v.get("product_id"));
                int quantity = Integer.parseInt(v.get("quantity"));
                if (product(id, liked) == null) {
                    sendJson(ex, error(404, "No such product"));
                    break;
                }
                if (quantity > 0) {
                    lines.put(id, quantity);
                } else {
                    lines.remove(id);
                }
            }
            sendJson(ex, envelope(null, 0, cart(lines, liked)));
            break;
        }
        case "data/getProductList":
        case "data/getFavoriteProductList":
        case "data/getMerchantProductList":
        case "data/getFavoriteMerchantProductList":
        case "data/getPurchasedMerchantProductList": {
            boolean onlyLiked = action.startsWith("data/getFavorite");
            Set<Integer> bought = action.startsWith("data/getPurchased") ? purchased(who, v.get("merchant_id")) : null;
            String seller = v.get("merchant_id");
            String category = v.get("product_category");
            String words = v.getOrDefault("key_words", "");
            java.util.List<JSONObject> all = new java.util.ArrayList<>();
            JSONArray products = catalogue.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                boolean inCategory = category == null || category.isEmpty() || category.equals("0") || inCategory(p, category);
                if (!p.getString("product_name").contains(words)
                        || seller != null && !carries(p, seller)) {
                    continue;
                }
                if ((!onlyLiked || liked.contains(p.getInt("product_id"))) && (bought == null || bought.contains(p.getInt("product_id")))
                        && inCategory) {
                    all.add(product(p.getInt("product_id"), liked));
                }
            }
            sendJson(ex, envelope(page(all, v), all.size(), null));
            break;
        }
        case "data/getCountProduct":
        case "data/getCountMerchantProduct": {
            // each count of the menu, over the products of the catalogue (or of the merchant)
            String seller = v.get("merchant_id");
            String[][] counts = { { "product_printer_count", "printer" }, { "product_supplies_count", "supplies" },
                    { "product_printer_single_count", "single" }, { "product_printer_multi_count", "multi" },
                    { "product_printer_color_count", "color" }, { "product_printer_one_count", "1" },
                    { "product_printer_two_count", "2" }, { "product_printer_three_count", "3" } };
            JSONObject addon = new JSONObject();
            int all = 0;
            int likedHere = 0;
            JSONArray products = catalogue.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (seller != null && !carries(p, seller)) {
                    continue;
                }
                all++;
                likedHere += liked.contains(p.getInt("product_id")) ? 1 : 0;
                for (String[] count : counts) {
                    addon.put(count[0], addon.optInt(count[0]) + (inCategory(p, count[1]) ? 1 : 0));
                }
            }
            addon.put("product_count", all).put("product_favorite_count", likedHere);
            if (seller != null) {
                addon.put("product_buy_count", purchased(who, seller).size());
            }
            sendJson(ex, envelope(null, 0, addon));
            break;
        }
        case "data/getProduct":
        case "data/getMerchantProduct": {
            JSONObject p = product(Integer.parseInt(v.get("product_id")), liked);
            sendJson(ex, p == null ? error(404, "No such product") : envelope(null, 0, detail(p, v, liked)));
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
