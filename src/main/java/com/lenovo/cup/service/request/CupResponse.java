/*
 * Sends replies and pushes to the core service's discovery interface when the service is ready;
 * otherwise it only logs. Arguments are reordered for that call to (from device, to device, to
 * app, hashcode, from app, body). A RemoteException is printed and not rethrown. The synchronized
 * methods lock per instance, and each download option creates its own instance.
 */
package com.lenovo.cup.service.request;

import android.os.RemoteException;

import com.lenovo.cup.service.DMCoreService;
import com.lenovo.cup.service.utils.Debug;

public class CupResponse implements IResponse{
	
	@Override
	public synchronized void response(String from_id, String to_dev, String from_app , String to_app, String hashcode, String body) {
		Debug.e("CupResponse.response " + body);
		if (DMCoreService.serviceIsReady()) {
			try {
				DMCoreService.idiscovery.response(from_id,to_dev,to_app, hashcode, from_app, body);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Debug.e("MeplusRequest.iMeplus is null");
		}
	}

	@Override
	public synchronized void push(String from_id, String to_dev, String from_app , String to_app, String hashcode, String body) {
		Debug.e("CupResponse.push " + body);
		if (DMCoreService.serviceIsReady()) {
			try {
				DMCoreService.idiscovery.push(from_id,to_dev,to_app, hashcode, from_app, body);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Debug.e("MeplusRequest.iMeplus is null");
		}
	}

}
