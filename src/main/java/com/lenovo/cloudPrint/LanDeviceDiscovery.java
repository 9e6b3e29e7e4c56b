/*
 * Finds LAN computers offering printers by running an EthernetServer, broadcasting on the LAN once
 * the server is ready, and turning each incoming connection into a LeDevInfo. Each connection is
 * expected to send a fixed 255-byte GB2312 device name, then a GB2312 JSON document listing
 * printers up to the end of the stream. A device reaches the registered listener only if it lists
 * at least one printer. The listener is also asked whether the device and each printer match a
 * stored default.
 */
package com.lenovo.cloudPrint;

import android.content.Context;
import android.util.Log;

import com.lenovo.cloudPrint.util.Constants;
import com.lenovo.cloudPrint.util.EthernetServer;
import com.lenovo.cloudPrint.util.NetException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanDeviceDiscovery implements EthernetServer.EthernetServerListener {
    public static final String TAG = "LanDeviceDiscovery";
    
    private Context                mContext;
    private EthernetServer         mService;
    private DeviceDiscoveryListener   mListener;

    
    public LanDeviceDiscovery(Context activity) {
        mContext = activity;
        mService = new EthernetServer(6666, 45000, Constants.LENGTH_OF_LISTEN_QUEUE);
        mService.setServerListener(this);
    }
    
    public void registerDeviceDiscoveryListener(DeviceDiscoveryListener listener){
		mListener = listener;
	}
    
    public void startDiscovery(){
        try {
        	Log.i("dw", "start the server to discover devices...");
			// Failure to start is only logged, so callers get no signal that discovery is not
			// running.
			mService.startServer();
		} catch (NetException e) {
			e.printStackTrace();
		}
    }

    public void stopDiscovery(){
    	mService.stopServer();
    }


    /**
     * Server callback fired once the server is ready, so the broadcast goes out only when replies
     * can be accepted.
     */
    @Override
    public void onPrepare() {
        try {
			mService.sendLanBroadcast(mContext);
		} catch (NetException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onAccept(Socket socket) {
    	DataInputStream dis = null;
    	try {
            dis = new DataInputStream(socket.getInputStream());
            byte[] buffer = new byte[255];
            // readFully blocks until all 255 bytes arrive; if the peer closes sooner it throws
            // EOFException, which is caught below as an IOException.
            dis.readFully(buffer, 0, buffer.length);
			InetAddress ipaddr = socket.getInetAddress();
			
			String pcname = new String(buffer,"GB2312");
			// trim removes leading and trailing characters up to the space, NUL bytes included, so
			// a short name in the fixed field comes out without its fill.
			LeDevInfo lDev = new LeDevInfo(pcname.trim(),ipaddr.getHostAddress(),LeDevInfo.TYPE_LAN_DEVICE);
			
			Log.i(TAG, "recv pcname:"+pcname.trim());
			
			//recv the printer info
			buffer = new byte[2048];  //set to 2k byte array
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			int nCount;
			String trunk = null;
        	// Reads until the peer closes its side; a peer that keeps the connection open blocks
        	// this call.
        	while ((nCount = dis.read(buffer, 0, buffer.length)) != -1) {
        		Log.i(TAG, "read count:"+nCount);
        		sb.write(buffer, 0, nCount);
        	}
        	trunk = new String(sb.toByteArray(), "GB2312").trim();
        	
        	//parser the json string and get the printer list;
			List<String> list = parseInfoJson(trunk, lDev);
			if (list.size() == 0) {
			    Log.e(TAG, "no printer on dev "+lDev.getDeviceName());
			    return;
			}
			lDev.setPrinterList(list);
			
			if (mListener != null) {
			    mListener.onDeviceDiscovery(lDev);
			}
        } catch (IOException e) {
			Log.e(TAG, "recv the printer info error...");
			e.printStackTrace();
		} finally {
			if (dis != null) {
			    try {
			    	// Closing a socket's input stream also closes the socket.
			    	dis.close();
			    	Log.i("du", "dis.close");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    private boolean isComparePrinter(String defName) {
    	if(mListener == null) {
    		return false;
    	}
    	return mListener.onCompareDeviceName(defName);
    }
	/*
     * Parse the JSON printer info, get the printer names and mark the default printer
     */
    private List<String> parseInfoJson(String strJson, LeDevInfo lDev){
    	// Asked once per device; if several printers then match, the last matching one becomes the
    	// default.
    	boolean isCompare = isComparePrinter(lDev.getDeviceName());
    	List<String> list = new ArrayList<String>();
		try{
			JSONObject jObject  = new JSONObject(strJson);
			JSONArray jArray = jObject.optJSONArray("PrinterList");
			for(int i=0; jArray != null && i< jArray.length(); i++){
				JSONObject oj = jArray.optJSONObject(i);
                // A missing PrinterName throws JSONException, which ends the loop and returns the
                // names collected so far.
                String printerName = (String) oj.get("PrinterName");
                if(isCompare && mListener.onComparePrinterName(printerName)) {
                	lDev.setDefaultPrinter(printerName);
                }
				list.add(printerName);
			}
		}catch(JSONException e){
			Log.i(TAG,"json parse printer info error.");
			e.printStackTrace();
		}
		return list;
	}
}
