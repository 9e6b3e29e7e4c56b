/*
 * Keeps one shared list of device rows for a list screen, each row a map with keys model_id,
 * model_type, model_name, model_title and model_description. AddOrUpdate fills rows from Meplus
 * devices, and UpdateMessageCount refreshes a row's description from MessageList's received count
 * and tells the screen's SimpleAdapter to redraw.
 */
package com.lenovo.cloudPrint.meplus.modle;

import android.app.ListActivity;
import android.widget.SimpleAdapter;

import com.lenovo.meplus.deviceservice.MeplusDevice;
import com.lenovo.meplus.deviceservice.MeplusRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceList {
	private static DeviceList m_intance = null;
	/**
	 * Optional; while null, UpdateMessageCount changes the row data but skips the adapter refresh.
	 */
	private ListActivity list;
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	public static synchronized DeviceList getInstance() {
		if (m_intance == null) {
			m_intance = new DeviceList();
		}
		return m_intance;

	}

	private DeviceList() {
	}

	public List<HashMap<String, Object>> getItems() {
		return items;
	}

	public void SetTargetListView(ListActivity list) {
		this.list = list;
	}

	/**
	 * Linear search by model_id; returns null when no row matches. Every row must hold a model_id,
	 * since toString is called on it.
	 */
	public HashMap<String, Object> Get(String deviceId) {
		HashMap<String, Object> result = null;
		for (HashMap<String, Object> item : items) {
			if (item.get("model_id").toString().equals(deviceId)) {
				result = item;
				break;
			}
		}
		return result;
	}

	public void UpdateMessageCount(String deviceId) {
		HashMap<String, Object> device = Get(deviceId);
		if (device != null) {
			int messageCount = MessageList.getInstance()
					.getReceivedMessageCount(deviceId);
			device.remove("model_description");
			device.put("model_description", messageCount > 0 ? "接收到 "
					+ messageCount + " 条消息" : "");
			if (list == null)
				return;
			// The cast requires the screen's list adapter to be a SimpleAdapter.
			SimpleAdapter sa = (SimpleAdapter) list.getListAdapter();
			sa.notifyDataSetChanged();
		}
	}

	public void AddOrUpdate(MeplusDevice device) {
		boolean isonline = device.getDeviceStatus().equals(MeplusRuntime.MeplusEntityStatus.ONLINE);
		int deviceTypeId = -1;
		// PHONE and PAD map to 0, PC to 1 and any other type to -1.
		switch (device.getDeviceType()) {
		case PHONE:
		case PAD:
			deviceTypeId = 0;
			break;
		case PC:
			deviceTypeId = 1;
			break;
		default:
			deviceTypeId = -1;
			break;
		}

		int messageCount = MessageList.getInstance().getReceivedMessageCount(
				device.getDeviceId());

		HashMap<String, Object> map = Get(device.getDeviceId());
		// A new row is added before being filled; an existing row is reused as the same map
		// object, so anything holding it sees the new values. Unlike UpdateMessageCount, this
		// method does not refresh the adapter.
		if (map == null) {
			map = new HashMap<String, Object>();
			items.add(map);
		}

		map.clear();

		map.put("model_id", device.getDeviceId());
		map.put("model_type", deviceTypeId);
		map.put("model_name", device.getDeviceName());
		// Offline devices get a suffix on the title; the plain name stays in model_name.
		map.put("model_title", device.getDeviceName()
				+ (isonline ? "" : "(离线)"));
		// E.g. 3 received messages give a description with the count 3; with none it is empty.
		map.put("model_description", messageCount > 0 ? "接收到 " + messageCount
				+ " 条消息" : "");

	}
}
