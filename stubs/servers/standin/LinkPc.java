package standin;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.MessageGenerator;
import com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp.XmppBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's PC on the device link: it signs in to the XMPP server (stubs/xmpp) as the same
 * account from a device of its own, with the account's ticket as password (creating the account
 * on first use), tells the user's devices what it is, and answers {"MessageInfor":"get_print_infor"}
 * with the PrinterList of its printers. It speaks the project's message format and keeps the
 * messages it got for a test to read.
 */
public class LinkPc {
    public static final String REALM = "meplus.lenovo.com";
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final String account;
    private final String deviceId;
    private final String name;
    private final List<String> printers;
    private XMPPConnection connection;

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
            sendPresence(from);
        }
    }

    private void onMessage(Message message) {
        try {
            JSONObject envelope = new JSONObject(message.getBody());
            received.add(envelope);
            String body = envelope.optString("body");
            if (body.contains("get_print_infor")) {
                JSONArray list = new JSONArray();
                for (String printer : printers) {
                    list.put(new JSONObject().put("PrinterName", printer));
                }
                Message reply = new Message(message.getFrom(), Message.Type.chat);
                reply.setBody(MessageGenerator.createMessage("message", deviceId, envelope.getString("from_device"),
                        envelope.optString("client_name"), "message_service", new JSONObject().put("PrinterList", list).toString()));
                connection.sendPacket(reply);
            }
        } catch (Exception notOurs) {
            // not a device link message
        }
    }

    public static void main(String[] args) throws XMPPException {
        new LinkPc(args[0], "PC-1", "PC-1", List.of("Printer-1")).start();
    }
}
