package standin;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.MessageGenerator;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.XmppBus;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's PC on the device link: it signs in to the XMPP server (stubs/xmpp) as the same
 * account from a device of its own, with the account's ticket as password (creating the account
 * on first use), tells the user's devices what it is, and answers {"MessageInfor":"get_print_infor"}
 * with the PrinterList of its printers. Its "cup" service takes a device's download request: it
 * answers with a task, fetches the file from the url the request names (file_HKey) and decrypts it
 * as a PC does (PcAgent), pushes the progress and then the task's end; and it sends a file to a device the same way, serving it over
 * HTTP on loopback. On the LAN it pings a device's LAN port and sends it its printer list. It speaks the project's message format and keeps the messages and files it got
 * for a test to read.
 */
public class LinkPc {
    public static final String REALM = "meplus.lenovo.com";
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The user's other devices that told this PC what they are. */
    public final List<String> devices = new CopyOnWriteArrayList<>();
    private final AtomicLong tasks = new AtomicLong();
    private final String account;
    private final String deviceId;
    private final String name;
    private final List<String> printers;
    private XMPPConnection connection;
    private HttpServer fileServer;

    public LinkPc(String account, String deviceId, String name, List<String> printers) {
        this.account = account;
        this.deviceId = deviceId;
        this.name = name;
        this.printers = printers;
    }

    public LinkPc start() throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSASLAuthenticationEnabled(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // the account node as the app escapes it
        String user = account.replace("@", "\\40");
        String ticket = PsAuthenServiceL.ticket(account, REALM);
        connection = new XMPPConnection(config);
        connection.connect();
        try {
            new AccountManager(connection).createAccount(user, ticket);
        } catch (XMPPException alreadyThere) {
            // signed up before
        }
        connection.disconnect();
        connection = new XMPPConnection(config);
        connection.connect();
        connection.addPacketListener(packet -> onPresence((Presence) packet), new PacketTypeFilter(Presence.class));
        connection.addPacketListener(packet -> onMessage((Message) packet), new PacketTypeFilter(Message.class));
        connection.login(user, ticket, deviceId);
        sendPresence(null);
        return this;
    }

    public void stop() {
        if (connection != null) {
            connection.disconnect();
        }
        if (fileServer != null) {
            fileServer.stop(0);
        }
    }

    /** Asks a device's cup service to download a file that this PC serves at http://127.0.0.1:{port}/{name}. */
    public void sendFile(String toDevice, String name, byte[] data) throws IOException, JSONException {
        if (fileServer == null) {
            fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            fileServer.start();
        }
        fileServer.createContext("/" + name, exchange -> {
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        String url = "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/" + name;
        Message request = new Message(StringUtils.parseBareAddress(connection.getUser()) + "/" + toDevice, Message.Type.chat);
        request.setBody(MessageGenerator.createMessage("request", deviceId, toDevice, "pc_share", "cup",
                new JSONObject().put("action", "download").put("file_path", "").put("file_name", name)
                        .put("file_HKey", url).put("file_size", data.length).toString()));
        connection.sendPacket(request);
    }

    /** The PC's LAN side: pings the device's LAN port on this machine and gives the device's pong. */
    public JSONObject lanPing(int port) throws IOException, JSONException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            lanSend(socket, new JSONObject().put("message_type", "ping").put("is_ready", "is_ready").put("from_device", deviceId));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] pong = new byte[in.readInt()];
            in.readFully(pong);
            return new JSONObject(new String(pong, StandardCharsets.UTF_8));
        }
    }

    /** Sends this PC's printer list to a device over its LAN port: on the LAN the message's fields stand in the envelope itself. */
    public void lanPrinterList(int port, String toDevice) throws IOException, JSONException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            lanSend(socket, new JSONObject().put("message_type", "message").put("from_device", deviceId).put("to_device", toDevice)
                    .put("client_name", "pc_share").put("service_name", "message_service").put("PrinterList", printerList()));
        }
    }

    /** A LAN packet: the length as four bytes, high first, then the text. */
    private static void lanSend(Socket socket, JSONObject message) throws IOException {
        byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private JSONArray printerList() throws JSONException {
        JSONArray list = new JSONArray();
        for (String printer : printers) {
            list.put(new JSONObject().put("PrinterName", printer));
        }
        return list;
    }

    private void sendPresence(String to) {
        SFDeviceInfo self = new SFDeviceInfo();
        self.m_pLenovoId = account.replace("@", "\\40");
        self.m_pDeviceId = deviceId;
        self.m_deviceAlias = name;
        self.m_pDeviceType = "PC";
        self.m_pModel = "PC";
        self.m_ip = "127.0.0.1";
        Presence presence = new Presence(Presence.Type.available);
        presence.setStatus(XmppBus.describe(self).toString());
        if (to != null) {
            presence.setTo(to);
        }
        connection.sendPacket(presence);
    }

    /** A device that tells what it is gets told about this PC in return. */
    private void onPresence(Presence presence) {
        String from = presence.getFrom();
        if (presence.getType() == Presence.Type.available && presence.getStatus() != null && from != null
                && !deviceId.equals(StringUtils.parseResource(from))) {
            if (!devices.contains(StringUtils.parseResource(from))) {
                devices.add(StringUtils.parseResource(from));
            }
            sendPresence(from);
        }
    }

    private void onMessage(Message message) {
        try {
            JSONObject envelope = new JSONObject(message.getBody());
            received.add(envelope);
            String body = envelope.optString("body");
            if ("cup".equals(envelope.optString("service_name")) && "request".equals(envelope.optString("message_type"))) {
                new Thread(() -> download(message.getFrom(), envelope)).start();
            } else if (body.contains("get_print_infor")) {
                JSONArray list = printerList();
                Message reply = new Message(message.getFrom(), Message.Type.chat);
                reply.setBody(MessageGenerator.createMessage("message", deviceId, envelope.getString("from_device"),
                        envelope.optString("client_name"), "message_service", new JSONObject().put("PrinterList", list).toString()));
                connection.sendPacket(reply);
            }
        } catch (Exception notOurs) {
            // not a device link message
        }
    }

    /** A cup download: the task, the file fetched from file_HKey, its progress and the task's end. */
    private void download(String from, JSONObject envelope) {
        try {
            JSONObject request = new JSONObject(envelope.getString("body"));
            String taskId = Long.toString(tasks.incrementAndGet());
            String device = envelope.getString("from_device");
            String app = envelope.optString("client_name");
            reply(from, "response", device, app, new JSONObject().put("action", "download").put("task_id", taskId)
                    .put("return_val", "success"));
            String status = "success";
            byte[] data = new byte[0];
            try (InputStream in = new URL(request.getString("file_HKey")).openStream()) {
                data = in.readAllBytes();
                files.put(request.getString("file_name"), PcAgent.decrypt(data));
            } catch (IOException | GeneralSecurityException e) {
                status = "failed";
            }
            reply(from, "push", device, app, new JSONObject().put("action", "download").put("task_id", taskId)
                    .put("file_finished", data.length).put("file_total", data.length).put("status", status)
                    .put("file_path", "C:/Received"));
            reply(from, "push", device, app, new JSONObject().put("action", "delete").put("task_id", taskId)
                    .put("return_val", status));
        } catch (JSONException e) {
            // not a cup request
        }
    }

    private void reply(String to, String type, String device, String app, JSONObject body) {
        Message packet = new Message(to, Message.Type.chat);
        packet.setBody(MessageGenerator.createMessage(type, deviceId, device, app, "cup", body.toString()));
        connection.sendPacket(packet);
    }

    public static void main(String[] args) throws XMPPException {
        new LinkPc(args[0], "PC-1", "PC-1", List.of("Printer-1")).start();
    }
}
