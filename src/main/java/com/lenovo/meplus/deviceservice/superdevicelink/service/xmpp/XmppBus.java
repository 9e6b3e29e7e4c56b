/*
 * Carries the link's WAN traffic over a Smack connection handed in by setConnection, which hooks
 * one listener for chat messages and one for presences. Presences feed the launch service's device
 * list through onPresence; chat bodies from the same account go to parseSocket, which rebuilds an
 * SF message and passes it to the callback set by setCallback. Outgoing calls go through send,
 * which needs an authenticated connection and the domain set by setDomain to address the target
 * resource. Handlers copy mConnection to a local before use because setConnection can replace it.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFMessageCallback;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFPushMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SuperDeviceLinkAPI;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.MessageGenerator;

import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WAN channel ("1"): the user's devices are resources of the same XMPP account, named by
 * their device ids. A device tells the others what it is by a presence whose status is its
 * description (JSON); messages, requests, responses and pushes travel as chat messages whose body
 * is MessageGenerator's JSON. A device that hears of a new one tells it about itself in return.
 */
public class XmppBus extends SFBaseBus {
	private static final String TAG = "superdevicelink";
	private final LogUtils mLog = LogUtils.getLogUtils();
	private final SuperDeviceLinkAPI mApi;
	private SFMessageCallback mCallback;
	private Connection mConnection;
	private String mDomain;

	/**
	 * Keeps only packets from this connection's own account (bare addresses compared without
	 * case), so other users cannot reach the callback; messages without a body are dropped.
	 */
	private final PacketListener mMessages = new PacketListener() {
		public void processPacket(Packet packet) {
			// Read once so the null check and getUser use one connection even if setConnection
			// swaps the field meanwhile.
			Connection connection = mConnection;
			String from = packet.getFrom();
			String user = connection == null ? null : connection.getUser();
			if (from == null || user == null || !StringUtils.parseBareAddress(from)
					.equalsIgnoreCase(StringUtils.parseBareAddress(user))) {
				return;
			}
			String body = ((Message) packet).getBody();
			if (body != null) {
				parseSocket(body);
			}
		}
	};

	private final PacketListener mPresences = new PacketListener() {
		public void processPacket(Packet packet) {
			onPresence((Presence) packet);
		}
	};

	public XmppBus(SuperDeviceLinkAPI api) {
		mApi = api;
	}

	public void setDomain(String domain) {
		mDomain = domain;
	}

	/** The signed-in (or signing-in) connection that this bus sends and receives by. */
	public synchronized void setConnection(Connection connection) {
		// The old connection loses both listeners first, so it stops feeding this bus; passing
		// null, as exit does, only detaches.
		if (mConnection != null) {
			mConnection.removePacketListener(mMessages);
			mConnection.removePacketListener(mPresences);
		}
		mConnection = connection;
		if (connection != null) {
			connection.addPacketListener(mMessages, new PacketTypeFilter(Message.class));
			connection.addPacketListener(mPresences, new PacketTypeFilter(Presence.class));
		}
	}

	/** Tells the user's other devices (to: null) or one of them what this device is. */
	public void announce(SFDeviceInfo self) {
		sendPresence(self, null);
	}

	private void sendPresence(SFDeviceInfo self, String to) {
		Connection connection = mConnection;
		// Before sign-in nothing is sent, so an early announce is lost.
		if (connection == null || !connection.isAuthenticated()) {
			return;
		}
		Presence presence = new Presence(Presence.Type.available);
		presence.setStatus(describe(self).toString());
		if (to != null) {
			presence.setTo(to);
		}
		connection.sendPacket(presence);
	}

	private void onPresence(Presence presence) {
		String from = presence.getFrom();
		String deviceId = from == null ? null : StringUtils.parseResource(from);
		// The sender's resource is its device id; presences without one and this device's own echo
		// are skipped.
		if (deviceId == null || deviceId.isEmpty() || deviceId.equals(mApi.getSelfDeviceId())) {
			return;
		}
		// An unavailable presence only marks the device offline; its status is not read.
		if (presence.getType() == Presence.Type.unavailable) {
			mApi.getLauncherService().deviceOffline(deviceId);
			return;
		}
		SFDeviceInfo info = parse(presence.getStatus());
		// The description must name the same id as the resource, so no device can register under
		// another's id.
		if (info == null || !deviceId.equals(info.m_pDeviceId)) {
			return;
		}
		// The reply, to the sender's full address, goes out only when deviceOnline (given the WAN
		// bit 0x01) returns true; otherwise nothing is sent, which keeps two devices from
		// answering each other without end.
		if (mApi.getLauncherService().deviceOnline(info, 0x01)) {
			sendPresence(mApi.getLauncherService().getSelfDevInfo(), from);
		}
	}

	/** A device's description as JSON (what its presence status carries). */
	public static JSONObject describe(SFDeviceInfo info) {
		try {
			// org.json drops a key whose value is null, so missing fields are simply absent and
			// parse reads them back as null.
			return new JSONObject().put("lenovo_id", info.m_pLenovoId).put("device_id", info.m_pDeviceId)
					.put("alias", info.m_deviceAlias).put("type", info.m_pDeviceType).put("model", info.m_pModel)
					.put("ip", info.m_ip).put("port", info.m_port).put("download_path", info.m_downloadPath)
					.put("protocol_version", info.m_protocolVersion).put("build_version", info.buildVersion)
					.put("services", describe(info.m_pServiceList));
		} catch (JSONException e) {
			// An empty object makes parse return null on the receiving device, as device_id is
			// required there.
			return new JSONObject();
		}
	}

	/** Services as JSON: name, id, type and status of each. */
	public static JSONArray describe(List<SFServiceInfo> services) throws JSONException {
		JSONArray list = new JSONArray();
		for (SFServiceInfo service : services) {
			list.put(new JSONObject().put("name", service.getServiceName()).put("id", service.getServiceId())
					.put("type", service.getServiceType()).put("status", service.getStatus()));
		}
		return list;
	}

	/** A device's description from a presence status, null when it is none. */
	static SFDeviceInfo parse(String status) {
		if (status == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(status);
			SFDeviceInfo info = new SFDeviceInfo();
			// Optional fields default to null rather than the empty string that plain optString
			// would give.
			info.m_pLenovoId = jo.optString("lenovo_id", null);
			info.m_pUserUid = info.m_pLenovoId;
			// getString makes device_id the one required field: without it the whole description
			// is rejected.
			info.m_pDeviceId = jo.getString("device_id");
			info.m_deviceAlias = jo.optString("alias", null);
			info.m_pDeviceType = jo.optString("type", null);
			info.m_pModel = jo.optString("model", null);
			info.m_ip = jo.optString("ip", null);
			info.m_port = jo.optString("port", null);
			info.m_downloadPath = jo.optString("download_path", null);
			info.m_protocolVersion = jo.optString("protocol_version", null);
			info.buildVersion = jo.optString("build_version", null);
			info.m_protocolType = ProtocolType.XMPP;
			JSONArray services = jo.optJSONArray("services");
			// A missing services array leaves the list empty; a non-object entry throws and
			// rejects the whole description.
			for (int i = 0; services != null && i < services.length(); i++) {
				JSONObject s = services.getJSONObject(i);
				SFServiceInfo service = new SFServiceInfo();
				service.setServiceName(s.optString("name"));
				service.setServiceId(s.optString("id"));
				service.setServiceType(s.optString("type"));
				service.setStatus(s.optString("status"));
				info.m_pServiceList.add(service);
			}
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public int sendMessage(SFChatMsg msg) {
		return send("message", msg, msg.m_body);
	}

	@Override
	public int request(SFReqMsg msg) {
		// Requests, pushes and responses carry only their first argument as the body; parseSocket
		// restores it as the single argument.
		return send("request", msg, msg.getArg(0));
	}

	/** Asks nothing of the server: device descriptions come with the devices' presences. */
	@Override
	public SFDeviceInfo request(SFReqMsg msg, String param) {
		return null;
	}

	@Override
	public int push(SFPushMsg msg) {
		return send("push", msg, msg.getArg(0));
	}

	@Override
	public int response(SFRespMsg msg) {
		return send("response", msg, msg.getArg(0));
	}

	/** msg.m_to is "account@deviceId"; the device is the account's resource of that name. */
	private int send(String type, SFBaseMsg msg, String body) {
		Connection connection = mConnection;
		int at = msg.m_to == null ? -1 : msg.m_to.lastIndexOf('@');
		// Failures give -1, as SuperDeviceLinkAPI does when a channel has no bus.
		if (connection == null || !connection.isAuthenticated() || at < 0) {
			mLog.printAndSave(TAG, "xmpp bus can't send " + type + " to " + msg.m_to);
			return -1;
		}
		String deviceId = msg.m_to.substring(at + 1);
		Message packet = new Message(msg.m_to.substring(0, at) + "@" + mDomain + "/" + deviceId, Message.Type.chat);
		packet.setBody(MessageGenerator.createMessage(type, mApi.getSelfDeviceId(), deviceId, msg.m_pClientName,
				msg.m_pServiceName, body));
		connection.sendPacket(packet);
		return 0;
	}

	@Override
	public void setCallback(SFMessageCallback callback) {
		mCallback = callback;
	}

	/** Hands one received MessageGenerator JSON to the callback by its message_type. */
	@Override
	public void parseSocket(String value) {
		SFMessageCallback callback = mCallback;
		try {
			JSONObject jo = new JSONObject(value);
			String type = jo.getString("message_type");
			// Any other message_type value becomes a chat message; a missing one throws and is
			// logged below.
			SFBaseMsg msg = "request".equals(type) ? new SFReqMsg() : "response".equals(type) ? new SFRespMsg()
					: "push".equals(type) ? new SFPushMsg() : new SFChatMsg();
			msg.m_from = jo.optString("from_device", null);
			msg.m_to = jo.optString("to_device", null);
			msg.m_appId = jo.optString("client_name", null);
			msg.m_pClientName = msg.m_appId;
			msg.m_pServiceName = jo.optString("service_name", null);
			// Marking the channel as XMPP lets a reply sent through SuperDeviceLinkAPI come back
			// to this bus.
			msg.msgType = ProtocolType.XMPP;
			String body = jo.optString("body", null);
			// Without a callback the parsed message is dropped.
			if (callback == null) {
				return;
			}
			if (msg instanceof SFChatMsg) {
				((SFChatMsg) msg).m_body = body;
				callback.onRecvMessage((SFChatMsg) msg);
				return;
			}
			msg.addArg(body);
			if (msg instanceof SFReqMsg) {
				callback.onRequest((SFReqMsg) msg);
			} else if (msg instanceof SFRespMsg) {
				callback.onResponse((SFRespMsg) msg);
			} else {
				callback.onPush((SFPushMsg) msg);
			}
		} catch (JSONException e) {
			// Text that is not JSON or lacks message_type is logged and ignored.
			mLog.printAndSave(TAG, "xmpp bus got no message: " + value);
		}
	}

	@Override
	public void exit(boolean killService) {
		// Only detaches the listeners; the connection is closed through Smackable in
		// SuperDeviceLinkAPI, and the callback stays set.
		setConnection(null);
	}
}
