package com.lenovo.meplus.androidp2p;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's native P2P transfer library (not served anywhere), doing its transfers
 * over plain HTTP: AndroidP2PCUPInit serves this device's files at
 * http://{Wi-Fi address}:6223/api/v1/file/storage{path} (the address that the device link gives
 * other devices), and a download request ({"header":..., "body":{"action":"download",
 * "file_HKey": url, "file_path", "file_name", ...}}) fetches the url into file_path (the
 * external "MeplusDefaultDir" when empty), answering at once with the task and reporting the
 * progress to the callback. A network check request ("ON_REQUEST") is answered with net_type.
 */
public class AndroidP2PCUP {
    public static final int FILE_PORT = 6223;
    private static final String FILES = "/api/v1/file/storage";
    private static final AtomicLong TASKS = new AtomicLong();
    private static volatile IP2PCUPCallbackListener listener;
    private static ServerSocket fileServer;

    public interface IP2PCUPCallbackListener {
        void OnResponse(String result);
    }

    public static synchronized void AndroidP2PCUPInit(IP2PCUPCallbackListener callback, Context context) {
        listener = callback;
        if (fileServer != null) {
            return;
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
            byte[] address = ip == 0 ? new byte[] {127, 0, 0, 1}
                    : new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
            fileServer = new ServerSocket();
            fileServer.setReuseAddress(true);
            fileServer.bind(new InetSocketAddress(InetAddress.getByAddress(address), FILE_PORT));
            Thread serving = new Thread(AndroidP2PCUP::serve, "p2p-files");
            serving.setDaemon(true);
            serving.start();
        } catch (IOException e) {
            fileServer = null;
        }
    }

    /** Answers GET {FILES}{path} with the file, 404 for anything else. */
    private static void serve() {
        while (true) {
            try (Socket socket = fileServer.accept()) {
                InputStream in = socket.getInputStream();
                StringBuilder head = new StringBuilder();
                while (head.indexOf("\r\n\r\n") < 0) {
                    int c = in.read();
                    if (c < 0) {
                        break;
                    }
                    head.append((char) c);
                }
                String[] request = head.toString().split(" ");
                File file = request.length > 1 && request[1].startsWith(FILES)
                        ? new File(URLDecoder.decode(request[1].substring(FILES.length()), "UTF-8")) : null;
                OutputStream out = socket.getOutputStream();
                if (file == null || !file.isFile()) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    continue;
                }
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + file.length()
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                try (InputStream data = new FileInputStream(file)) {
                    data.transferTo(out);
                }
            } catch (IOException e) {
                if (fileServer == null || fileServer.isClosed()) {
                    return;
                }
            }
        }
    }

    /** Takes one request; gives the immediate answer (JSON with header and body), "" for none. */
    public static String AndroidP2PCUPRequest(String request) {
        try {
            JSONObject jo = new JSONObject(request);
            JSONObject header = jo.getJSONObject("header");
            JSONObject body = jo.getJSONObject("body");
            JSONObject reply = new JSONObject();
            reply.put("from_device", header.optString("to_device"));
            reply.put("to_device", header.optString("from_device"));
            reply.put("from_app", header.optString("to_app"));
            reply.put("to_app", header.optString("from_app"));
            reply.put("hashcode", header.optString("hashcode"));
            if ("ON_REQUEST".equals(header.optString("action"))) {
                report(reply, new JSONObject().put("net_type", "wan"));
                return "";
            }
            if (!"download".equalsIgnoreCase(body.optString("action"))) {
                return "";
            }
            String taskId = Long.toString(TASKS.incrementAndGet());
            String dir = body.optString("file_path");
            File target = new File(dir.isEmpty() ? Environment.getExternalStorageDirectory() + "/MeplusDefaultDir" : dir,
                    body.getString("file_name"));
            new Thread(() -> download(body.optString("file_HKey"), target, taskId, reply), "p2p-download").start();
            return new JSONObject().put("header", reply).put("body",
                    new JSONObject().put("action", "download").put("task_id", taskId).put("return_val", "success")).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static void download(String url, File target, String taskId, JSONObject header) {
        long finished = 0;
        long total = -1;
        String status = "failed";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            total = connection.getContentLengthLong();
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    finished += n;
                    if (finished < total) {
                        progress(header, taskId, finished, total, "working", target);
                    }
                }
            }
            status = "success";
        } catch (IOException e) {
            status = "failed";
        }
        progress(header, taskId, finished, total, status, target);
    }

    private static void progress(JSONObject header, String taskId, long finished, long total, String status, File target) {
        try {
            report(header, new JSONObject().put("action", "download").put("task_id", taskId).put("file_finished", finished)
                    .put("file_total", total).put("status", status).put("file_path", target.getParent()));
        } catch (JSONException e) {
            // not reached: plain values
        }
    }

    private static void report(JSONObject header, JSONObject body) throws JSONException {
        IP2PCUPCallbackListener callback = listener;
        if (callback != null) {
            callback.OnResponse(new JSONObject().put("header", header).put("body", body).toString());
        }
    }
}
