package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the print assistant's question service (another party's server) on
 * api.service.example: /index.php/Index/index?search=... answers from a small knowledge base
 * of keywords, each with its answers (type 0 text, 1 image, 2 document); a question that names
 * no keyword gets error 1. /img/... serves the pictures that the answers name, kept beside this file.
 */
public class AssistantServer extends HttpStandIn {
    public static final String HOST = "api.service.example";
    private static final String[][] KNOWLEDGE = {
            // keyword, type, content, link
            {"printer", "0", "Choose a printer under Print, then tap it to make it the default.", "no_superlink"},
            {"printer", "2", "Printer guide", "http://" + HOST + "/doc/printer-guide.pdf"},
            {"photo", "0", "Pick a photo tile and the sheet is made for you.", "no_superlink"},
            {"photo", "1", "http://" + HOST + "/img/photo-sheet.png", "http://" + HOST + "/doc/photo-sheets.html"},
    };

    public AssistantServer() throws IOException {
        super(HOST, 80);
    }

    public static void main(String[] args) throws IOException {
        new AssistantServer().start();
    }

    @Override
    protected void answer(HttpExchange ex, String path, Map<String, String> values) throws Exception {
        if (path.startsWith("/img/")) {
            sendPicture(ex, path.substring("/img/".length()));
            return;
        }
        String question = values.getOrDefault("search", "").toLowerCase(Locale.ENGLISH);
        JSONArray contents = new JSONArray();
        for (String[] entry : KNOWLEDGE) {
            if (question.contains(entry[0])) {
                contents.put(new JSONObject().put("type", entry[1]).put("cont", entry[2]).put("href", entry[3]));
            }
        }
        JSONObject answer = new JSONObject().put("error", contents.length() == 0 ? "1" : "0");
        if (contents.length() > 0) {
            answer.put("data", new JSONObject().put("contents", contents));
        }
        sendJson(ex, answer.toString());
    }
}
