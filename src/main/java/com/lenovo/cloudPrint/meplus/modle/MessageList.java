/*
 * Stores per-device message history in one shared map from device id to a list of messages, each
 * flagged as received or sent. send and accept append outgoing and incoming text, creating a
 * device's list on first use, and getReceivedMessageCount counts only the incoming ones.
 */
package com.lenovo.cloudPrint.meplus.modle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageList {

	private static MessageList m_intance = null;
	/**
	 * Message here is this package's model class, not Android's; each list keeps insertion order.
	 */
	private HashMap<String, List<Message>> conversationList = new HashMap<String, List<Message>>();
	public static synchronized MessageList getInstance() {
		if (m_intance == null) {
			m_intance = new MessageList();
		}
		return m_intance;
	}
	
	private MessageList()
	{
	}
	
	/**
	 * Returns null for a device with no messages yet; the callers in this class check for it.
	 */
	public List<Message> Get(String deviceid)
	{
		return conversationList.get(deviceid);
	}
	
	public void send(String targetdeviceid, String text)
	{
		List<Message> deviceMessageList = Get(targetdeviceid);
		if (deviceMessageList == null)
		{
			deviceMessageList = new ArrayList<Message>();
			conversationList.put(targetdeviceid, deviceMessageList);
		}
		
		Message message = new Message();
		message.setReceived(false);
		message.setText(text);
		
		deviceMessageList.add(message);
	}
	
	public void accept(String fromdeviceid, String text)
	{
		List<Message> deviceMessageList = Get(fromdeviceid);
		if (deviceMessageList == null)
		{
			deviceMessageList = new ArrayList<Message>();
			conversationList.put(fromdeviceid, deviceMessageList);
		}
		
		Message message = new Message();
		message.setReceived(true);
		message.setText(text);
		
		deviceMessageList.add(message);
	}
	
	/**
	 * E.g. after two accept calls and one send for a device the result is 2; an unknown device
	 * gives 0.
	 */
	public int getReceivedMessageCount(String deviceid)
	{
		int result = 0;
		List<Message> deviceMessageList = Get(deviceid);
		
		if (deviceMessageList == null)
		{
			return result;
		}
		
		for (Message m : deviceMessageList) {
			if (m.getReceived()) {
				result++;
			}
		}
		
		return result;
	}
}
