/*
 * Bridges a device-link service and the P2P layer for cross-device CUP requests. onCreate binds to
 * the link service, and once it connects two listeners are registered under "cup" and
 * "p2p_checker". Requests arriving on "cup" are rewrapped with their direction reversed and
 * dispatched on a new thread. Requests arriving on "p2p_checker" are wrapped and forwarded to
 * AndroidP2PCUP, whose replies come back through IP2PCUPCallback. The static fields idiscovery,
 * deviceid and mContext are shared with the static accessors getNetType and serviceIsReady, and
 * the instance ids are set from start or bind intents by iniP2p.
 */
package com.lenovo.cup.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.cup.service.request.CupRequestDispatcher;
import com.lenovo.cup.service.request.CupRequestManager;
import com.lenovo.cup.service.request.CupResponse;
import com.lenovo.cup.service.request.IResponse;
import com.lenovo.cup.service.utils.Debug;
import com.lenovo.meplus.androidp2p.AndroidP2PCUP;
import com.lenovo.meplus.androidp2p.LsfWrapper;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISuperDeviceLink;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
* DMCoreService 连接MeTraffic_CoreService和DeviceManager.jar的服务
*/
public class DMCoreService extends Service {
    
    /**
     * 上下文Context
     */
    public static Context mContext;
	
    /**
     * deviceid
     */
	private static String deviceid = null;
	
	/** token. */
	private String token = null;
	
	/** lenovoid. */
	private String lenovoid = null;
	
	/** crManager. */
	private CupRequestManager crManager = null;
	
	/** 标志是否已连接MeTraffic_DeviceManager后台服务 */
	private static boolean serviceIsReady = false;

    /** 由MeTraffic_DeviceManager发回的接口 */
    public static ISuperDeviceLink idiscovery = null;
    
    /** mIP2PCUPCallback. */
    private IP2PCUPCallback mIP2PCUPCallback = new IP2PCUPCallback();
    
    /**
     * 获取网络类型
     * @return 网络类型，出错时返回null
     */
    public static String getNetType(){
        // Stays null when the remote call throws. Callers should check serviceIsReady() first,
        // because idiscovery is assigned only after the connection callback runs and deviceid only
        // after iniP2p has seen an intent.
        String netType = null;
        try {
            netType = idiscovery.GetDeviceInfoById(deviceid).m_deviceNetType;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return netType;
    }
    

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	public void onCreate(){
        super.onCreate();
		mContext = this;
		Debug.i("CoreService.onCreate()");
		
		// 与MeTraffic_DeviceManager后台服务建立连接
		Intent i = new Intent("com.lenovo.superdevicelink.StartSuperDeviceLinkService");
		// the link service of this package (an implicit service intent is refused)
		i.setPackage(getPackageName());
		// Flag 1 is Context.BIND_AUTO_CREATE, so the link service is created if it is not already
		// running. The result arrives asynchronously in connection.
		mContext.bindService(i, connection, 1);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
    public IBinder onBind(Intent intent) {
	    Debug.i("CoreService.onBind()");
		// 初始化P2P
		iniP2p(intent);
		// No binder is handed to clients; binding only serves to pass the intent extras to iniP2p.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.i("CoreService.onStart()");
		iniP2p(intent);
		// If the process is killed, the last intent is redelivered, so iniP2p receives the ids and
		// token again.
		return START_REDELIVER_INTENT;
	}
	
    /* (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
	public boolean onUnbind(Intent intent) {
		Debug.i("CoreService.onUnbind()");
		return super.onUnbind(intent);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	public void onDestroy(){
		super.onDestroy();
		Debug.i("CoreService.onDestroy()");
		
		// 解除与MeTraffic_DeviceManager后台服务的连接，并将其内部保存数据删除
		try {
			// Unregisters the same two names registered in onServiceConnected, while the link
			// interface is still usable and before the service is unbound.
			if(idiscovery != null){
				idiscovery.unregisterService("cup");
				idiscovery.unregisterService("p2p_checker");
				idiscovery = null;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mContext.unbindService(connection);
		connection = null;
	}

	/** 连接MeTraffic_DeviceManager后台服务  */
	private ServiceConnection connection = new ServiceConnection(){

		public void onServiceConnected(ComponentName name, IBinder binder) {
			Debug.i("CUP onServiceConnected ...");
			if(binder != null){
				// Wraps the raw binder in the ISuperDeviceLink proxy used by every later call.
				idiscovery = ISuperDeviceLink.Stub.asInterface(binder);
				CupRequestListener cup_listener = new CupRequestListener();
				P2PNetTypeChecker p2p_listener = new P2PNetTypeChecker();
				try {
					// The "cup" name receives cross-device business requests, and "p2p_checker"
					// receives network-type checks that go to the P2P layer.
					idiscovery.registerService("cup", "0", "cup", true, cup_listener);
					idiscovery.registerService("p2p_checker", "0", "p2p_checker", true, p2p_listener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// 将连接情况保存到 DMCoreService.serviceIsReady 中
				serviceIsReady = true;
			}else{
				Debug.i("CUP onServiceConnected binder is null ...");
			}
		}
		
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	/**
	 * ini p2p.
	 *
	 * @param intent the intent
	 */
    private void iniP2p(Intent intent) {
        // A null intent leaves the previous ids, token and crManager unchanged. An absent extra
        // yields null for that value.
        if (intent != null) {
            deviceid = intent.getStringExtra("deviceid");
            lenovoid = intent.getStringExtra("lenovoid");
            token = intent.getStringExtra("token");
            // Until this runs, crManager is null and P2PNetTypeChecker drops every request it
            // receives.
            crManager = CupRequestManager.getInstance();

            LsfWrapper.setUserName(lenovoid);

            LsfWrapper.setDeviceId(deviceid);
            LsfWrapper.setToken(token);
            // Registers mIP2PCUPCallback, so all P2P results reach OnResponse. This runs on each
            // start or bind that carries an intent.
            AndroidP2PCUP.AndroidP2PCUPInit(mIP2PCUPCallback, mContext);

            // The token is masked as "***" in the log and never printed.
            Debug.d("iniP2p : deviceid : " + deviceid + "\nlenovoid : " + lenovoid
                    + "\ntoken : " + (token != null ? "***" : null));
        }
    }

    /**
     * 获取MeTraffic_DeviceManager后台服务的连接状态
     * @return serviceIsReady
     */
	public static boolean serviceIsReady() {
		// Both the proxy and the flag must be set. The flag alone is not enough because onDestroy
		// clears idiscovery but leaves the flag set.
		return (idiscovery == null ? false : serviceIsReady);
	}

    /**
     * 跨设备交流CUP适配器CupRequestListener
     * CupRequestListener实现了ISFGeneralRequestListener接口，处理跨设备交流请求
     */ 
    class CupRequestListener extends ISFGeneralRequestListener.Stub {

        public void onRequestSendTo(String from, String to, String clientName, String body) {
            // createCupRequestData returns null on a parse error, and the request is then not
            // dispatched.
            String request = createCupRequestData(from, to, clientName, body);
            if (request != null) {
                CupRequestDispatcher crd = new CupRequestDispatcher(request);
                // Each request gets its own thread, so the binder callback returns without waiting
                // for dispatch.
                new Thread(crd).start();
            }
        }

    }


    /**
     * p2p间交流的检测
     * P2PNetTypeChecker实现了ISFGeneralRequestListener接口，将检测请求转发给P2P层
     */ 
    class P2PNetTypeChecker extends ISFGeneralRequestListener.Stub {

        public void onRequestSendTo(String from, String to, String clientName, String body) {
            // crManager is used only as a sign that iniP2p has run; it is not otherwise touched
            // here.
            if (crManager != null) {
                JSONTokener json_tokener = new JSONTokener(body);
                JSONObject request = new JSONObject();
                try {
                    JSONObject request_head = new JSONObject();
                    // The body text must parse to a JSON object, since nextValue is cast to
                    // JSONObject.
                    JSONObject request_body = (JSONObject) json_tokener.nextValue();
                    request_head.put("action", "ON_REQUEST");
                    // The direction is kept as received, unlike createCupRequestData. A check from
                    // A to B is forwarded with from_device A and to_device B, to_app "p2p_checker"
                    // and an empty hashcode.
                    request_head.put("from_device", from);
                    request_head.put("to_device", to);
                    request_head.put("from_app", clientName);
                    request_head.put("to_app", "p2p_checker");
                    request_head.put("hashcode", "");
                    request.put("header", request_head);
                    request.put("body", request_body);
                    AndroidP2PCUP.AndroidP2PCUPRequest(request.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

	/**
	 * Creates the cup request data.
	 *
	 * @param from            the from
	 * @param to            the to
	 * @param clientName            the client name
	 * @param body            the body
	 * @return the string
	 */
    private String createCupRequestData(String from, String to, String clientName, String body) {
        JSONTokener json_tokener = new JSONTokener(body);
        JSONObject request = new JSONObject();
        try {
            JSONObject request_head = new JSONObject();
            // A body that is not valid JSON throws JSONException, which makes this method return
            // null.
            JSONObject request_body = (JSONObject) json_tokener.nextValue();
            // From and to are swapped so the request appears to come from "cup" on the receiving
            // device. For example, from "A", to "B" and client "chat" give a header of from_device
            // B, to_device A, from_app cup and to_app chat.
            request_head.put("from_device", to);
            request_head.put("to_device", from);
            request_head.put("from_app", "cup");
            request_head.put("to_app", clientName);
            request.put("header", request_head);
            request.put("body", request_body);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return request.toString();
    }

    /**
     * 接口回调
     * Callback class for receiving the result from cup service.
     */
    class IP2PCUPCallback implements AndroidP2PCUP.IP2PCUPCallbackListener {

        /**
         * One CupResponse instance serves every result delivered to this callback.
         */
        private IResponse mResponse = new CupResponse();

        /**
         * Called with the result returned by CUP.
         *
         * @param result the result returned by CUP.
         */
        @Override
        public void OnResponse(String result) {
            Debug.d(">>>>>>>>>>>>>>>>>>>>>>>> " + result);
            JSONTokener jsonParser = new JSONTokener(result);
            try {
                JSONObject meplus_request = (JSONObject) jsonParser.nextValue();
                // A result without a "header" or "body" object throws and is dropped by the catch
                // below.
                JSONObject head = meplus_request.getJSONObject("header");
                JSONObject body = meplus_request.getJSONObject("body");
                // optString with a null fallback gives null for any header key that is absent.
                String from_devid = head.optString("from_device", null);
                String to_devid = head.optString("to_device", null);
                String from_appid = head.optString("from_app", null);
                String to_appid = head.optString("to_app", null);
                String hashcode = head.optString("hashcode", null);
                String net_type = body.optString("net_type", null);

                // The presence of net_type selects the path. A body of {"net_type":"wifi"} goes to
                // response as a check result, while {"msg":"hi"} goes to push as a business
                // message. Both paths pass the body on as JSON text.
                if (net_type != null) // 网络类型检测
                {
                    mResponse.response(from_devid, to_devid, from_appid, to_appid, hashcode, body.toString());
                } else // 业务报文
                {
                    mResponse.push(from_devid, to_devid, from_appid, to_appid, hashcode, body.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
