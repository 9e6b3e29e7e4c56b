package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the CRM API (another party's server) on api.backend.example and crm.example
 * (one loopback address, stubs/hosts): users, app-open and print logs, the avatar, shake, the
 * activity page, and the e-mail and SMS-code requests. It keeps everything in memory, checks
 * each request's signature (MD5 of the signing value and the time, as the app computes it) and
 * sends no SMS: the code it issues for a phone is read with GET /standin/code?phoneNum=...
 */
public class CrmServer extends HttpStandIn {
    public static final String HOST = "api.backend.example";

    /** Every log posted to app_open and app_print, with the action as "action". */
    public final List<Map<String, String>> logs = new ArrayList<>();
    /** The users by phone number; each map holds the keys of the user JSON. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    public CrmServer() throws IOException {
        super(HOST, 80);
    }

    public static void main(String[] args) throws IOException {
        new CrmServer().start();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app signs with the device code, or with the phone for the user's own data. */
    private static boolean signed(Map<String, String> v, String signer) {
        String value = v.getOrDefault(signer, "");
        return md5((value.isEmpty() ? "null" : value) + v.get("time")).equals(v.get("sign"));
    }

    private static String result(boolean success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message).toString();
    }

    /** The SMS code last issued to the phone, as the phone's owner would read it. */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    @Override
    protected synchronized void answer(HttpExchange ex, String path, Map<String, String> v) throws Exception {
        String action = path.substring(path.lastIndexOf('/') + 1);
        switch (action) {
        case "code":
            sendJson(ex, new JSONObject().put("code", codes.getOrDefault(v.get("phoneNum"), "")).toString());
            return;
        case "app_sendcode":
            codes.put(v.get("phoneNum"), String.valueOf(100000 + random.nextInt(900000)));
            sendJson(ex, "{\"result\":1}");
            return;
        case "app_checkcode":
            String code = codes.get(v.get("phoneNum"));
            sendJson(ex, "{\"result\":" + (code != null && code.equals(v.get("authCode")) ? 1 : 0) + "}");
            return;
        case "app_sendmail":
            sendJson(ex, "{\"result\":" + (v.getOrDefault("email", "").matches("[^@]+@[^@]+\\.\\w+") ? 1 : 0) + "}");
            return;
        case "app_huodong":
            send(ex, signed(v, "mobile") ? 200 : 403, "text/html", ("<html><body>" + v.get("mobile") + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        default:
        }
        if (path.startsWith("/pic/")) {
            byte[] picture = pictures.get(action);
            send(ex, picture == null ? 404 : 200, "image/png", picture == null ? new byte[0] : picture);
            return;
        }
        boolean byPhone = action.equals("app_getuserinfo") || action.equals("app_uploaduserpic");
        String signer = byPhone ? "mobile" : v.containsKey("MobileCode") ? "MobileCode" : "mobileCode";
        if (!signed(v, signer)) {
            sendJson(ex, result(false, "bad sign"));
            return;
        }
        switch (action) {
        case "app_open":
        case "app_print":
        case "app_yaoyiyao":
            v.put("action", action);
            logs.add(v);
            sendJson(ex, result(true, "ok"));
            break;
        case "app_userinfo":
            JSONObject user = user(v.get("mobile"));
            // a field that the request does not carry keeps its stored value
            String[][] fields = { { "mobileCode", "mobileCode" }, { "lenovoId", "lenovoId" }, { "Truename", "realName" },
                    { "nickName", "nickName" }, { "birthDate", "birthDate" }, { "sex", "sex" }, { "email", "email" },
                    { "address", "address" } };
            for (String[] field : fields) {
                if (v.containsKey(field[0])) {
                    user.put(field[1], v.get(field[0]));
                }
            }
            sendJson(ex, new JSONObject(result(true, "ok")).put("uid", user.getString("id")).toString());
            break;
        case "app_getuserinfo":
            JSONObject found = users.get(v.get("mobile"));
            sendJson(ex, found == null ? result(false, "no such user")
                    : new JSONObject(result(true, "ok")).put("user", found).toString());
            break;
        case "app_uploaduserpic":
            String name = v.get("mobile") + "." + v.getOrDefault("FileType", "png");
            pictures.put(name, Base64.getMimeDecoder().decode(v.getOrDefault("src", "")));
            user(v.get("mobile")).put("userPic", "http://" + HOST + "/pic/" + name);
            sendJson(ex, new JSONObject(result(true, "ok")).put("url", "http://" + HOST + "/pic/" + name).toString());
            break;
        default:
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private JSONObject user(String mobile) throws JSONException {
        JSONObject user = users.get(mobile);
        if (user == null) {
            user = newUser(mobile);
            users.put(mobile, user);
        }
        return user;
    }

    private JSONObject newUser(String mobile) throws JSONException {
        return new JSONObject().put("id", String.valueOf(nextId++)).put("mobile", mobile).put("realName", "")
                .put("nickName", "").put("birthDate", "").put("email", "").put("sex", "").put("address", "")
                .put("userPic", "").put("regTime", String.valueOf(System.currentTimeMillis())).put("activeTime", "")
                .put("mobileAuth", true).put("lenovoId", "").put("mobileCode", "");
    }
}
