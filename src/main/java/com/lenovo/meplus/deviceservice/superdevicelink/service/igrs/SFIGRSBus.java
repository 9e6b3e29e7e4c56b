/*
 * Links this device to a peer over a LAN socket and turns socket traffic into framework message
 * objects. connect() stores the peer's ip and port and sends a JSON ping, and sendMessage,
 * response and push use that stored address for their frames, so connect() must run before them.
 * Incoming JSON reaches parseSocket, which branches on "message_type": a ping is answered with a
 * pong, a pong addressed to this device becomes a "launch_service" chat message, and request,
 * response and message frames become SFReqMsg, SFRespMsg or SFChatMsg objects for the registered
 * callback. startServer starts the socket manager and waits on the shared condition flag.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFMessageCallback;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFPushMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SFIGRSBus extends SFBaseBus {

	final static String TAG = "SFIGRSBus";
	public final static String MESSAGETYPE = "messagetype";
	public final static String MESSAGETYPE_NORMAL = "bald";// 普通消息
	public final static String MESSAGETYPE_PING = "ping";
	public final static String MESSAGETYPE_PONG = "pong";
	private LogUtils mLog = LogUtils.getLogUtils();
	private DeviceCache cache = null;
	private SFMessageCallback msgCallback = null;
	private SFSocketManager lanSocketManager = null;
	/**
	 * Read by the wait loop in startServer and written by conntected() and exit(); volatile so
	 * that a write from another thread is seen.
	 */
	private volatile boolean condition = false;
	private boolean isConnected = false;
	/**
	 * Set only by connect(); every outgoing send below goes to this ip and port, whatever device
	 * id the message names.
	 */
	private String ip;
	private int port;

	public SFIGRSBus(Context context) {
		// The same "2" tag is set as msgType on every message that parseSocket builds.
		lanSocketManager = new SFSocketManager(context, this, msgCallback, "2");
		cache = DeviceCache.getInstance();
	}

	@Override
	public void exit(boolean exitSys) {
		condition = false;
		// stop() runs on its own thread, so exit() returns without waiting for it, and any
		// exception from stop() is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					lanSocketManager.stop();
				} catch (Exception e) {
					mLog.printAndSave(TAG, e.toString() + e);
				}
			}
		}).start();
	}

	public int startServer() {
		mLog.printAndSave(TAG, "starting lan server");
		synchronized (this) {
			// Starts the manager only if it is not already running, so calling this again does not
			// start it twice.
			if (!lanSocketManager.isRunning()) {
				lanSocketManager.start();
			}
			// block until conntected() has been signalled
			while (condition == false) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns the socket manager's error code, not a connected/not-connected flag.
		return connectedStatus();
	}

	public void conntected() {
		condition = true;
	}

	public void connect(String ip, int port) {
		this.ip = ip;
		this.port = port;
		JSONObject jsobj = new JSONObject();
		try {
			// This handshake is the ping that parseSocket on the peer checks for: it answers only
			// if "is_ready" holds "is_ready", and it copies "from_device" into the pong's
			// "to_device".
			jsobj.put("message_type", "ping");
			jsobj.put("is_ready", "is_ready");
			jsobj.put("from_device", cache.myself().getDeviceInfo().m_pDeviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The handshake passes true as the final flag, whereas the data sends below pass false.
		lanSocketManager.sendClientMessage(ip, port, jsobj.toString(), cache
				.myself().getDeviceInfo().m_pDeviceId, true);
	}

	@Override
	public void setCallback(SFMessageCallback pCallback) {
		msgCallback = pCallback;
	}

	public int getPort() {
		// Gives the port of the local server in the socket manager, not the peer port stored by
		// connect().
		return lanSocketManager.getServerPort();
	}

	public int connectedStatus() {
		return lanSocketManager.getErrorCode();
	}

	@Override
	public int sendMessage(SFChatMsg chatMsg) {
		int result = 0;
		mLog.printAndSave(TAG, "LAN sendMessage(SFChatMsg chatMsg)");
		EnhanceDevice self = cache.myself();
		String src_device_id = self.getDeviceInfo().m_pDeviceId;
		// m_to must have the form "x@deviceId": "app@dev42" splits into ["app","dev42"] and gives
		// target "dev42", while "a@b@c" (three parts) or "app" (one part) returns -1 and sends
		// nothing.
		String[] tempstr = chatMsg.m_to.split("@");
		if (tempstr.length != 2) {
			result = -1;
		} else {
			String device_id = tempstr[1];
			if (TextUtils.isEmpty(device_id)) {
				result = -1;
			} else {
				mLog.printAndSave(TAG, chatMsg.m_body);
				String msg = MessageGenerator.createMessage("message",
						src_device_id, device_id, chatMsg.m_appId,
						chatMsg.m_pServiceName, chatMsg.m_body);
				// The return value stays 0 once the frame is handed on; the outcome of the socket
				// send is not reflected in it.
				lanSocketManager.sendClientMessage(ip, port, msg,
						src_device_id, false);
			}
		}
		return result;
	}

	@Override
	public int response(SFRespMsg resp) {
		int result = 0;
		mLog.printAndSave(TAG, "LAN sendMessage(SFChatMsg chatMsg)");
		EnhanceDevice self = cache.myself();
		String src_device_id = self.getDeviceInfo().m_pDeviceId;
		String[] tempstr = resp.m_to.split("@");
		if (tempstr.length != 2) {
			result = -1;
		} else {
			String device_id = tempstr[1];
			if (TextUtils.isEmpty(device_id)) {
				result = -1;
			} else {
				// The response payload is only the first argument, under the frame type
				// "response"; later arguments are not sent.
				mLog.printAndSave(TAG, resp.getArg(0));
				String msg = MessageGenerator.createMessage("response",
						src_device_id, device_id, resp.m_appId,
						resp.m_pServiceName, resp.getArg(0));
				lanSocketManager.sendClientMessage(ip, port, msg,
						src_device_id, false);
			}
		}
		return result;
	}

	@Override
	public int request(SFReqMsg req) {
		return 0;
	}

	@Override
	public SFDeviceInfo request(SFReqMsg req, String devId) {
		return null;
	}

	@Override
	public int push(SFPushMsg pushMsg) {
		int result = 0;
		mLog.printAndSave(TAG, "LAN sendMessage(SFChatMsg chatMsg)");
		EnhanceDevice self = cache.myself();
		String src_device_id = self.getDeviceInfo().m_pDeviceId;
		String[] tempstr = pushMsg.m_to.split("@");
		if (tempstr.length != 2) {
			result = -1;
		} else {
			String device_id = tempstr[1];
			if (TextUtils.isEmpty(device_id)) {
				result = -1;
			} else {
				// Same address check and send path as sendMessage, but with the frame type "push"
				// and the first argument as the body.
				mLog.printAndSave(TAG, pushMsg.getArg(0));
				String msg = MessageGenerator.createMessage("push",
						src_device_id, device_id, pushMsg.m_appId,
						pushMsg.m_pServiceName, pushMsg.getArg(0));
				lanSocketManager.sendClientMessage(ip, port, msg,
						src_device_id, false);
			}
		}
		return result;
	}

	@Override
	public void parseSocket(String jsonString) {
		mLog.printAndSave(TAG, "parse socket content~~~~~~~~~~~~~: " + jsonString);
		try {
			JSONObject jo = new JSONObject(jsonString);
			String msg_type = null;
			// Every field is optional at this level; a missing key leaves its local null, and the
			// branches below cope with that differently.
			if (jo.has("message_type")) {
				msg_type = jo.getString("message_type");
			}
			String service_name = null;
			String from_device = null;
			String to_device = null;
			String client_name = null;
			if (jo.has("service_name")) {
				service_name = jo.getString("service_name");
			}
			if (jo.has("client_name")) {
				client_name = jo.getString("client_name");
			}
			if ("ping".equalsIgnoreCase(msg_type)) {
				
                 mLog.printAndSave(TAG, "recieved ping from PC");
                 // getString throws JSONException if "is_ready" is absent; the outer catch then
                 // drops the ping with no pong.
                 String is_ready = jo.getString("is_ready");
                     if("is_ready".equalsIgnoreCase(is_ready)){
                     	JSONObject jsobj = new JSONObject();
                         jsobj.put("message_type", "pong");
                         jsobj.put("is_ready", "ready_ok");
                         String deviceId = jo.getString("from_device");
                         jsobj.put("to_device",deviceId);
                         // The pong goes out through the manager's sendMessage, not to the ip and
                         // port stored by connect(), and "to_device" echoes the pinging device so
                         // the receiver can tell it is meant for it.
                         lanSocketManager.sendMessage(jsobj.toString());
         				mLog.printAndSave(TAG, "send pong "+jsobj.toString());
                     }
			} else if("pong".equalsIgnoreCase(msg_type)){
				mLog.printAndSave(TAG, "recieved pong from PC");
				String is_ready = jo.getString("is_ready");
				// A pong is acted on only if it says "ready_ok" and its "to_device" matches this
				// device's id, ignoring case; other pongs are only logged.
				if("ready_ok".equalsIgnoreCase(is_ready) && jo.getString("to_device").equalsIgnoreCase(cache.myself().getDeviceInfo().m_pDeviceId)){
					SFChatMsg chatMsg = new SFChatMsg();
					chatMsg.m_appId = client_name;
					chatMsg.m_pServiceName = "launch_service";
					chatMsg.msgType = "2";
					// The sender's id fills both m_pClientName and m_from, and it is also set as
					// "client_name" inside the body.
					chatMsg.m_pClientName = chatMsg.m_from = jo.getString("from_device");
					JSONObject jsobj = new JSONObject();
					jsobj.put("service_name", "launch_service");
					jsobj.put("client_name", jo.getString("from_device"));
					jsobj.put("body", is_ready);
					chatMsg.m_body = jsobj.toString();
					mLog.printAndSave(TAG, "ready to deal pong with message service");
					msgCallback.onRecvMessage(chatMsg);
				}
				
			} else if ("request".equals(msg_type)) {
				// request and response frames are dropped when no callback is set; the message
				// branch checks the callback only just before delivery.
				if (msgCallback == null) {
					return;
				}
				SFReqMsg reqMsg = new SFReqMsg();
				String body = null;
				if (jo.has("from_device")) {
					from_device = jo.getString("from_device");
				}
				if (jo.has("to_device")) {
					to_device = jo.getString("to_device");
				}
				if (jo.has("body")) {
					body = jo.getString("body");
				}

				// A request that names a service goes to onRequest with the body as its only
				// argument; without "service_name" it is delivered as a plain chat message
				// instead.
				if (service_name != null) {
					reqMsg.m_appId = client_name;
					reqMsg.m_from = from_device;
					reqMsg.m_to = to_device;
					reqMsg.m_pClientName = client_name;
					reqMsg.m_pServiceName = service_name;
					reqMsg.m_args.add(body);
					reqMsg.msgType = "2";
					msgCallback.onRequest(reqMsg);
				} else {
					SFChatMsg chatMsg = new SFChatMsg();
					chatMsg.m_from = from_device;
					chatMsg.m_to = to_device;
					chatMsg.m_appId = client_name;
					chatMsg.msgType = "2";
					chatMsg.m_body = body;
					msgCallback.onRecvMessage(chatMsg);
				}
			} else if ("response".equals(msg_type)) {
				if (msgCallback == null) {
					return;
				}
				String body = null;
				if (jo.has("from_device")) {
					from_device = jo.getString("from_device");
				}
				if (jo.has("to_device")) {
					to_device = jo.getString("to_device");
				}
				if (jo.has("body")) {
					body = jo.getString("body");
				}
				
				// Same split as for requests: with "service_name" the frame goes to onResponse,
				// otherwise to onRecvMessage as chat.
				if (service_name != null) {
					SFRespMsg respMsg = new SFRespMsg();
					respMsg.m_appId = client_name;
					respMsg.m_from = from_device;
					respMsg.m_to = to_device;
					respMsg.m_pClientName = client_name;
					respMsg.m_pServiceName = service_name;
					respMsg.m_args.add(body);
					respMsg.msgType = "2";
					msgCallback.onResponse(respMsg);
				} else {
					SFChatMsg chatMsg = new SFChatMsg();
					chatMsg.m_from = from_device;
					chatMsg.m_to = to_device;
					chatMsg.m_appId = client_name;
					chatMsg.msgType = "2";
					chatMsg.m_body = body;
					msgCallback.onRecvMessage(chatMsg);
				}
			} else if ("message".equals(msg_type)) {

				if (jo.has("from_device")) {
					from_device = jo.getString("from_device");
				}
				if (jo.has("to_device")) {
					to_device = jo.getString("to_device");
				}

				SFChatMsg chatMsg = new SFChatMsg();
				chatMsg.m_from = from_device;
				chatMsg.m_to = to_device;
				chatMsg.m_appId = client_name;
				chatMsg.m_pServiceName = service_name;
				chatMsg.msgType = "2";
				// Unlike the request and response branches, the body here is the whole raw JSON
				// frame, not its "body" field.
				chatMsg.m_body = jsonString;
				if (msgCallback != null) {
					msgCallback.onRecvMessage(chatMsg);
				}
			}
		} catch (JSONException e) {
			// A malformed frame or a missing required key ends parsing here, so that frame is not
			// delivered to any callback.
			e.printStackTrace();
		}

	}
}
