/*
 * Runs the phone side of printing through a PC on the local network: finding PCs and sending them
 * files. Finding PCs takes two calls: sendLANBroadcast starts a TCP listener on port 6666 in a
 * background thread and broadcasts the device's Wi-Fi address over UDP to port 6667.
 * recvPrinterInfo then accepts replies until the listener times out or cancelRefresh closes it,
 * and turns each reply into a PcInfor that it adds to pcList and announces by Intent. sendFile
 * connects to the chosen PC on port 6666 and writes six fixed-width header fields, then the file
 * bytes, while other threads poll progress. One shared instance holds the listener, the list and
 * the transfer flags.
 */
package com.lenovo.cloudPrint.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.print.PrintLUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 功能描述: 网络传输工具类
 */
public class NetUtils {

	static File file_e;
	/**
	 * The single shared instance, built lazily by getInstance and dropped by setInstance.
	 */
	private static NetUtils utils = null;
	private Context mContext;

	private ServerSocket serversocket = null;
	/**
	 * Set false by sendLANBroadcast and true by cancelRefresh; the accept loop in recvPrinterInfo
	 * checks it to tell a cancel from a real socket error.
	 */
	private static boolean isCanceled = false;// 取消发现

	/**
	 * Percent sent, 0 to 100, during sendFile; -1 marks a failed transfer for whoever polls
	 * getFileProgress.
	 */
	private int progress;

	/**
	 * Written by stopSendFile from another thread and read between chunks, hence volatile.
	 */
	private volatile boolean  stopSend =false;
	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return
	 */
	public static NetUtils  getInstance(Context context) {

		// The first caller's context is kept for preferences, broadcasts and Wi-Fi lookups; later
		// calls get the same object whatever context they pass.
		if (utils == null) {
			utils = new NetUtils(context);
		}

		return utils;
	}

	public static void setInstance(Context context) {

		// Clearing the instance makes the next getInstance build a new one with a new context; the
		// argument here is not read.
		if (utils != null) {
			utils = null;
		}
	}

	private NetUtils(Context context) {
		mContext = context;
	}

	/**
	 * 功能描述: 将文件及打印参数发送到打印机所在电脑
	 * 
	 * @param ip
	 *            打印机所在电脑 ip
	 */

	@SuppressLint({ "NewApi", "NewApi" })
	public void sendFile(String filepath, String fileName, String ip, String printerName, String fenshu,
			String orient, int scale) throws NetException {
		Log.i("dw", "sendFile==========" + progress);
		// Resets progress and the stop flag so a previous failed or stopped transfer does not leak
		// into this one.
		progress = 0;
		Log.i("dw", "sendFile==1111===" + progress);
		stopSend = false;

		Socket socket = new Socket();
		DataInputStream  fis = null;
		OutputStream os = null;

		Log.i("dw",  "sendFile filepath:" + filepath + "  ip:" + ip);
		Log.i("dw",  "sendFile printerName:" + printerName);
		Log.i("dw",  "sendFile fenshu:" + fenshu);
		Log.i("dw",  "sendFile orientation : " + orient);
		Log.i("dw",  "sendFile scale : " + scale);
		Log.i("dw", "fileName : "+fileName);
		try {
			InetAddress addr = null;
			try {
				addr = InetAddress.getByName(ip);
			} catch (UnknownHostException e) {
				setFileProgress(-1);
				e.printStackTrace();
				throw new NetException(e.getMessage());
			}
			InetSocketAddress sockaddr = new InetSocketAddress(addr.getHostAddress(),
					6666);
			     try {
			         // Waits up to 15 s to connect; havePrint records whether the last connect
			         // succeeded.
			         socket.connect(sockaddr, 15000);// 开始连接电脑
			         havePrint = true;
			     } catch (IOException e) {
				   setFileProgress(-1);
				e.printStackTrace();
					havePrint = false;
			      throw new NetException("Connect Host [" + addr.getHostAddress() + "]" + " failed : "
				+ e.getMessage());
			    }
			try {
				os = socket.getOutputStream();
				
				final File file = new File(filepath);
				long buffer = file.length();
				String title = file.getName();//标题
				Log.i("dw", "title=="+title);
				// Each header field is copied into a zero-filled buffer of
				// Constants.FILE_NAME_MAX_SIZE bytes so the PC can read fixed-width slots: name
				// (GBK), length, printer name (GB2312), orientation, scale, copies; a value longer
				// than the slot makes arraycopy throw.
				byte [] sorceBytes = fileName.getBytes(Charset.forName("GBK"));
				byte [] destBytes = new byte[Constants.FILE_NAME_MAX_SIZE];
				System.arraycopy(sorceBytes, 0, destBytes, 0, sorceBytes.length);
				os.write(destBytes);
				
				byte [] destBytes_fileLenght = new byte[Constants.FILE_NAME_MAX_SIZE];
				// The length goes as decimal text, e.g. a 52314-byte file sends the characters
				// "52314" followed by zeros.
				byte [] sorceBytes_ip = String.valueOf(buffer).getBytes();
				System.arraycopy(sorceBytes_ip, 0, destBytes_fileLenght, 0, sorceBytes_ip.length);
				os.write(destBytes_fileLenght);
				
				//发打印机显式名字
				byte [] destBytes_printername = new byte[Constants.FILE_NAME_MAX_SIZE];
				byte [] sorceBytes_printername = printerName.getBytes(Charset.forName("GB2312"));
				System.arraycopy(sorceBytes_printername, 0, destBytes_printername, 0, sorceBytes_printername.length);
				os.write(destBytes_printername);
				
				//文件方向
				byte [] destBytes_orientation = new byte[Constants.FILE_NAME_MAX_SIZE];
				byte [] scoreBytes_orientation = orient.getBytes();
				System.arraycopy(scoreBytes_orientation, 0, destBytes_orientation, 0, scoreBytes_orientation.length);
				os.write(destBytes_orientation);
				
				//缩放比例
				byte [] destBytes_scale = new byte[Constants.FILE_NAME_MAX_SIZE];
				byte [] scoreBytes_scale = String.valueOf(scale).getBytes();
				System.arraycopy(scoreBytes_scale, 0, destBytes_scale, 0, scoreBytes_scale.length);
				os.write(destBytes_scale);
				
				//打印份数
				byte [] destBytes_printerfenshu = new byte[Constants.FILE_NAME_MAX_SIZE];
				byte [] sorceBytes_printerfenshu = fenshu.getBytes();
				System.arraycopy(sorceBytes_printerfenshu, 0, destBytes_printerfenshu, 0, sorceBytes_printerfenshu.length);
				os.write(destBytes_printerfenshu);

				long tempCount = 0;
				fis = new DataInputStream(new FileInputStream(file));
				
				byte[] bs = new byte[Constants.FILE_BUFFER_SIZE];
				int len = 0;
				Log.i("test", "stop="+SharePerUtils.getBackPro(mContext));
				// Stops at end of file, when the stored back flag turns true, or when stopSendFile
				// was called; a stop ends the loop without an error.
				while ((len = fis.read(bs)) != -1&&!SharePerUtils.getBackPro(mContext)&&!stopSend) {
					
					try {
						
						// 写入超过10秒未完成时关闭socket
						final StringBuilder flag =  new StringBuilder();
						new Thread(){
							public void run() {
								long timestart = System.currentTimeMillis();
								while(flag.length() == 0) {
									long  timeRunnign = System.currentTimeMillis();
									if((timeRunnign - timestart) > 10000){
										try {
											Log.e("du", "socket is closed in thread");
											socket.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										break;
									}else {
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								super.run();
							};
						}.start();;
						
						os.write(bs, 0, len);
						os.flush();
						// Appending to the flag ends this chunk's watchdog on its next poll.
						flag.append("end");
						tempCount += len;
						Log.i("dw", "buffer===" + tempCount);
						// E.g. 26157 of 52314 bytes sent gives 2615700 / 52314 = 50 percent.
						progress = (int) (tempCount * 100 / buffer);
						
						//记录最近打印
						if (progress>=100) {
							SharePerUtils.setShareStart(true, mContext);
							SharePerUtils.setBackPro(false, mContext);
							mFielPath = PrintConfigUtils.getPrintFilePath(mContext);
							// For a share path ending in PrintWorks.txt the record holds
							// Utils.content plus "_ce" instead of the file path.
							if (PrintConfigUtils.getPrintSharePath(mContext).endsWith("PrintWorks.txt")) {
								mFielPath=Utils.content+"_ce";
							}
							// Record is "#my_record" + PC + "my_record" + path + "my_record" +
							// date, put before the records already saved.
							String m = "#my_record"+SharePerUtils.getPrint_Pc(mContext)+"my_record"+mFielPath+"my_record"+Utils.getDate();
							if (!TextUtils.isEmpty(SharePerUtils.getInfo(mContext))) {
								m+=SharePerUtils.getInfo(mContext);
							}
							Log.i("sz", "m==="+m);
							SharePerUtils.saveInfo(m,mContext);
							
							
							//发送打印信息
							printType = Utils.getModePrint(mContext);
							printDocType = Utils.getPrintMode(mContext);
							// A stored device name, when set, replaces printerName in the report.
							if (!TextUtils.isEmpty(SharePerUtils.get_device(mContext))) {
								name = SharePerUtils.get_device(mContext);
							}
							PrintLUtils.sendCrm(fenshu, printType,"pc中转打印" , printDocType,
									name==null?printerName:name, "true" , "打印成功");
						}
					} catch(Exception e) {
							// Any write failure, including the watchdog closing the socket, marks
							// progress -1 and clears the back flag before rethrowing.
							e.printStackTrace();
							Log.i("du","write e:"+e.getMessage());
							setFileProgress(-1);
							SharePerUtils.setBackPro(false,mContext);
							throw new NetException(e.getMessage());
					}
				}
				

			} catch (Exception e) {
				
					// On failure a report with "false" is sent.
					setFileProgress(-1);	
					SharePerUtils.setBackPro(false,mContext);
					printType = Utils.getModePrint(mContext);
					printDocType = Utils.getPrintMode(mContext);
					PrintLUtils.sendCrm(fenshu, printType,"pc中转打印" , printDocType,
							name==null?printerName:name, "false" , "发送文件发生异常");
					throw new NetException(e.getMessage());
			
			}
		} finally {
				
				try {
					
					if(fis != null)
						fis.close();
					
					if (socket != null) {
						// Shutting down output signals end of stream to the PC before the socket
						// is closed; any error while closing is only logged.
						socket.shutdownOutput();
						socket.close();
					}

					if(os != null)
					   os.close();
				} catch (Exception  e) {
					e.printStackTrace();
					Log.i("test", "=====close exception=====");
				}
		}
	}

	public int getFileProgress() {

		Log.i("du", "progress:" + progress + "   thread:"+Thread.currentThread().getName());
		// Called from other threads to poll a transfer running in sendFile.
		return progress;
	}

	public void setFileProgress(int progress) {
		this.progress = progress;

	}

	private long time = 0;
	/**
	 * A Vector, because reply handler threads add to it while recvPrinterInfo runs.
	 */
	public Vector<PcInfor> pcList = new Vector<PcInfor>();
	/**
	 * True after a successful connect in sendFile, false after a failed one.
	 */
	public boolean havePrint = true;
	String mFielPath;
	String printType = null;
	String printDocType = null;
	String name = null;
	/**
	 * 功能描述: 在一定时间内发现的打印机列表
	 * 
	 * @return 多台打印机所在的电脑
	 */
	public List<PcInfor> recvPrinterInfo() throws NetException{

		// Blocks the caller. Each accept waits up to 45 s, so the loop ends once 45 s pass without
		// a new reply, or when cancelRefresh closes the socket. The listener is always closed on
		// exit, and the returned list may still grow from handler threads.
		try {
			if (serversocket == null) {
				createServerSocket();
			}

			// Marks when listening started.
			time = System.currentTimeMillis();
			while (!isCanceled) {
				
				Log.i("du", "start ------accept  listener --------");
				ServerSocket server = serversocket;
				if (server == null) {
					break;
				}
				final Socket socket;
				try {
					socket = server.accept();
				} catch (SocketTimeoutException e) {
					break;
				} catch (SocketException e) {
					// Closing the socket from cancelRefresh makes accept throw SocketException,
					// which counts as a cancel only when isCanceled is set.
					if (isCanceled) {
						break;
					}
					throw e;
				}
				Log.i("du", "------>>---->> accept a socket --------------->>>");

				// Each reply is handled on its own thread so accept can continue at once; the
				// socket is closed when handling ends.
				new Thread() {
					public void run() {
						try {
							HandleRevMsg(socket);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						super.run();
					};
				}.start();

			}
		} catch (IOException e) {
			Log.i("dw", "-----------&&&  create service socket error : "+e.getMessage());
				e.printStackTrace();
				throw new NetException(e.getMessage());
		} finally {
			    closeServerSocket();
		}
		Log.i("sz", "pcList"+pcList);

		return pcList;
	}

	private void HandleRevMsg(Socket socket) throws UnsupportedEncodingException, IOException {

		// A reply is 255 bytes of GB2312 PC name, then JSON shaped like
		// {"PrinterList":[{"id":..,"PrinterName":..}]}; readFully throws EOFException if fewer
		// than 255 bytes arrive.
		DataInputStream dis = new DataInputStream(socket.getInputStream());
		byte [] pcnameBytes = new byte[255];
		dis.readFully(pcnameBytes);
		
		InetAddress add = socket.getInetAddress();
		PcInfor info = new PcInfor();
		String pcname = new String(pcnameBytes, "GB2312");
		Log.i("info", "pcname:"+pcname.trim());
		
		byte [] printerBytes = new byte[2048];
		StringBuilder json = new StringBuilder();
		for (;;) {
			int readcount = dis.read(printerBytes, 0, printerBytes.length);
			// Reads until the PC closes its side, so the JSON length is never sent.
			if (readcount == -1) {
				break;
			}
			Log.i("du",  "readcount:"+readcount);
			json.append(new String(printerBytes, 0, readcount, "GB2312"));
		}
		String infos = json.toString().trim();
		List<Map<String ,String>> list = new ArrayList<Map<String, String>>();
		Log.i("info", "json:"+infos );
		try {
			JSONObject jsonObject = new JSONObject(infos);
			JSONArray jsonArray = jsonObject.getJSONArray("PrinterList");
			for(int i=0;i<jsonArray.length();i++){
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject1 = jsonArray.optJSONObject(i);
				try {
					map.put("_id",(String)jsonObject1.get("id"));
					map.put("printerName",(String)jsonObject1.get("PrinterName"));
				} catch (JSONException e) {
					Log.i("info", "json parse error1" );
					e.printStackTrace();
				}
				list.add(map);
			}
		} catch (JSONException e) {
			Log.i("du", "json parse error2");
			e.printStackTrace();
		}

		// The list is empty when the JSON cannot be parsed or lists no printers; such a PC is not
		// recorded.
		if (list.size() == 0) {
			Log.i("du", "list size is zero !!!");
		} else {

			info.setPcName(pcname.trim());
			info.setPcIp(add.getHostAddress());
			info.setPrintName(list);
			
			pcList.add(info);	
			socket.close();
			Log.i("du", "lan recieved item has add to list");
			
			// Announces each PC as it arrives, so listeners need not wait for recvPrinterInfo to
			// return.
			Intent intent = new Intent();
			intent.putExtra(Constants.ACTION_DATA_NAME,info);
			intent.setAction(Constants.BROADCAST_ACRION);
			mContext.sendBroadcast(intent);
			
		}
	}

	/**
	 * 功能描述: 启动接收服务器
	 */
	private void initServerSocket() throws NetException {

		// Creates the listener off the caller's thread; errors are only logged, and
		// recvPrinterInfo creates the socket itself if it is still null.
		new Thread() {
			public void run() {
				try {
					createServerSocket();
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * Synchronized so the background start and recvPrinterInfo cannot both bind port 6666; accept
	 * times out after 45 s.
	 */
	private synchronized void createServerSocket() throws IOException {
		if (serversocket == null) {
			serversocket = new ServerSocket(6666,Constants.LENGTH_OF_LISTEN_QUEUE);
			serversocket.setReuseAddress(true);
			serversocket.setSoTimeout(45000);
		}
	}

	private void closeServerSocket() {
		if (serversocket != null) {
			try {
				serversocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Nulling the field makes isRefreshing report false and lets the next discovery bind
			// again.
			serversocket = null;
		}
	}

	public void cancelRefresh() {
		// The flag is set before closing so the accept loop reads the resulting exception as a
		// cancel.
		isCanceled = true;
		closeServerSocket();
	}

	public boolean isRefreshing() {
		return serversocket != null;
	}

	/**
	 * 功能描述: 发送打印机搜索广播 发送打印机广播，局域网内可打印电脑接收到后，将回复该电脑上的打印机信息
	 */
	public void sendLANBroadcast(Context context) throws NetException{

		Log.i("du", "start send lan broadcast");
		// Clears results of the previous discovery before new replies can arrive.
		pcList.clear();
		isCanceled = false;
		initServerSocket();

		byte[] buffer = new byte[40];
		DatagramSocket udpSocket = null;

		try {
			try {
				udpSocket = new DatagramSocket();
				udpSocket.setBroadcast(true);
			}  catch (SocketException e) {
				e.printStackTrace();
				Log.i("info", "init udpSocket  failed ------------->>>");
				throw new NetException(e.getMessage());
			}

			DatagramPacket dataPacket = new DatagramPacket(buffer,
					40);

			String s = getLocalIpAddress(context);
			Log.i("info", "local address : "+s);
			byte [] out = s.getBytes();
			
			dataPacket.setData(out);
			dataPacket.setLength(out.length);
			// PCs listen on 6667 and reply by TCP to port 6666 here.
			dataPacket.setPort(6667);
			
			InetAddress broadcastAddr = null;
			try {
				String subIp  = s.substring(0,s.lastIndexOf(".") - 1);
				Log.i("info", "subIp=="+subIp);
				broadcastAddr = InetAddress.getByName(s.substring(0,
						s.lastIndexOf(".") + 1)+"255");
				Log.i("info", subIp+" , "+broadcastAddr.toString());
			} catch (UnknownHostException e) {
				Log.i("info","inet address  error ------------->>>");
				e.printStackTrace();
				throw new NetException(e.getMessage());
			}
			dataPacket.setAddress(broadcastAddr);

			try {
				udpSocket.send(dataPacket);
			} catch (IOException e) {
				Log.i("info","send broadcast  error ------------->>>");
				e.printStackTrace();
				throw new NetException(e.getMessage());
			}
			Log.i("info", "send broadcast success wifi");
		} finally {
			udpSocket.close();
		}
	}

	
	/**
	 * 发送信息
	 */
	public boolean sendMessage(String ip, int port, String message) {
		// Returns false instead of throwing when the host cannot be resolved, connected to or
		// written; the message is sent in GBK, zero-padded to Constants.WEB_NAME_MAX_SIZE bytes.
		Socket socket = new Socket();
		try {
			InetAddress addr = null;
			try {
				addr = InetAddress.getByName(ip);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				throw new NetException(e.getMessage());
			}
			InetSocketAddress sockaddr = new InetSocketAddress(addr.getHostAddress(),
					port);
			try {
				socket.connect(sockaddr, 15000);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			Log.i("info", "msg -----------> "+message);
			OutputStream os = null;
			try {
				os = socket.getOutputStream();
				byte [] sorceBytes = message.getBytes(Charset.forName("GBK"));
				byte [] destBytes = new byte[Constants.WEB_NAME_MAX_SIZE];
				System.arraycopy(sorceBytes, 0, destBytes, 0, sorceBytes.length);
				os.write(destBytes);
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (os != null)
					os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}
		return true;
	}
	
	
	public void stopSendFile(){
		// Read before each chunk, so sendFile ends after the chunk in progress without reporting
		// an error or saving a record.
		stopSend = true;
		Log.i("test", "stopsend==="+stopSend);
	}
	
	
	 
	private String getLocalIpAddress(Context context)
    {
        WifiManager wifimanage=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取WifiManager   
         
        WifiInfo wifiinfo= wifimanage.getConnectionInfo();  
        // WifiInfo gives the IPv4 address as an int with the first octet in the low byte.
        int i = wifiinfo.getIpAddress();  
        return int2ip(i);  
    }  
     
    private String int2ip(int ipInt)
    {
        StringBuilder sb = new StringBuilder();
        // E.g. 0x1701A8C0 gives 192, 168, 1, 23; each mask keeps a shifted byte within 0 to 255.
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }
    
    /**
     * Parses a PC's printer JSON into maps keyed "_id" and "NAME_PRINT". If the PC name and IP
     * match the saved default PC, a printer named like the saved default printer sets
     * "is_have_this_print" to true. A parse error returns the maps built so far.
     */
    public static List<Map<String, String>> getChildData(Context context,String pcname,String ip,String message){
    	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Log.d("TAG", "json:"+message);
		String pcName = Utils.getDefaultPrint(context, "NAME");
		String pcIp = Utils.getDefaultPrint(context, "PC_IP");
		String printName = Utils.getDefaultPrint(context, "NAME_PRINT");
		if (pcName!=null&&!"".equals(pcName)&&pcName.equals(pcname)) {
			
			if (ip!=null&&!"".equals(pcIp)&&pcIp.equals(ip)) {
				// "defalut" is a marker meaning this PC is the saved default.
				pcName = "defalut";
			}
		}
		try {
			JSONObject jsonObject = new JSONObject(message);
			JSONArray jsonArray = jsonObject.getJSONArray("PrinterList");
			for(int i=0;i<jsonArray.length();i++){
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject1 = jsonArray.optJSONObject(i);
				String printname = "";
				try {
					printname = (String)jsonObject1.get("PrinterName");
					map.put("_id",(String)jsonObject1.get("id"));
					map.put("NAME_PRINT",printname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(map);
				if (pcName !=null&&"defalut".equals(pcName)&&printName.equals(printname)) {//判断是否有此打印机
					Utils.setIsDefaultPrint(context, "is_have_this_print", true);
				}
			}
			return list;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	return list;
}
    
}
