/*
 * Runs a TCP server on its own thread that serves every accepted connection through one Selector,
 * rebuilds length-prefixed string messages per connection and passes each complete one to the bus
 * object's parseSocket. start() spawns that thread, which binds a port (up to ten tries from
 * 20200), calls conntected() and notifyAll on the bus under its monitor, then loops on select
 * until isRunning is cleared. Outgoing text goes either over a new blocking Socket per call
 * (sendClientMessage) or over an already accepted channel taken from the client map (sendMessage).
 * The client map is shared by the selector thread and the sender threads and is guarded by locking
 * on the map itself. Every frame is a 4-byte big-endian length followed by the string's bytes in
 * the platform default charset.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.SFIGRSBus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SFSocketManager implements Runnable {
	private static final String TAG1 = "IGRSRunning";
	private static final String TAG = "SFIGRSBus";
	/**
	 * Appended to every accepted client's generated name.
	 */
	private static final int REGISTER_KEY = 1;
	/**
	 * Stored in errorcode whenever the server thread catches an exception.
	 */
	private static final int NETWORK_CONNECT_EXC = 10002;

	private static final int Base_port = 20200;
	private LogUtils mLog = LogUtils.getLogUtils();
	private Context ctx;
	private Thread m_thread = null;
	/**
	 * Read by the selector loop and by sendClientMessage; start sets it and stop clears it.
	 */
	private boolean isRunning = false;
	/**
	 * Starts at Base_port and is replaced by the port whose bind succeeds; getServerPort reports
	 * it.
	 */
	private int nPort = Base_port;
	private SFIGRSBus busObj = null;
	ServerSocketChannel serverChannel = null;
	ServerSocket serverSocket = null;
	Selector clientSelector = null;
	Selector serverSelector = null;
	private int errorcode;
	private SFMessageCallback msgCallback;
	private String protocol;

	public SFSocketManager(Context ctx, SFIGRSBus busObj,
			SFMessageCallback messageCallBack, String protocol) {
		this.ctx = ctx;
		this.busObj = busObj;
		this.msgCallback = messageCallBack;
		this.protocol = protocol;
	}

	public boolean isRunning(){
		return isRunning;
	}
	
	/**
	 * Returns 0 before the port is bound; the server thread signals readiness later by calling
	 * notifyAll on busObj inside serverSocketInit.
	 */
	public int start() {
		mLog.printAndSave(TAG, "public int start(), start Server");
		isRunning = true;
		m_thread = new Thread(this);
		m_thread.start();
		return 0;
	}

	/**
	 * Each call runs on its own new thread, so two calls may reach the peer in either order.
	 * Nothing is sent unless the server is running, and an IOException is only printed.
	 */
	public void sendClientMessage(final String target, final int port,
			final String msg, final String deviceId, final boolean waitResp) {
		mLog.printAndSave(TAG, "" + target + "," + port + "," + msg);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mLog.printAndSave(TAG, "sendClientMessage: ");
					if (isRunning) {
						InetAddress ia = InetAddress.getByName(target);
						Socket s = new Socket(ia, port);
						try {
						OutputStream os = s.getOutputStream();
						DataOutputStream dos = new DataOutputStream(os);
						// The frame length counts encoded bytes, not characters, so a two-byte
						// character adds 2 to sendLength.
						byte[] data = msg.getBytes();
						int sendLength = data.length;
						mLog.printAndSave(TAG,
								"sendClientMessage msg length :" + sendLength);
						dos.writeInt(sendLength);
						dos.write(data);
						dos.flush();
						mLog.printAndSave(TAG, "sendClientMessage Sending :"
								+ msg);
						if (waitResp) {
							DataInputStream dis = new DataInputStream(
									s.getInputStream());
							int recvLength;
							byte[] receiveBuf = new byte[1024];
							int count = 0;
							// A reply must fit the 1024-byte buffer; a negative or larger length
							// throws, and the finally block still closes the socket.
							recvLength = dis.readInt();
							if (recvLength < 0
									|| recvLength > receiveBuf.length) {
								throw new IOException(
										"invalid response length: "
												+ recvLength);
							}
							// A single read may return fewer bytes than asked for, so reading
							// repeats until recvLength bytes have arrived or the stream ends.
							do {
								int n = dis.read(receiveBuf, count,
										(recvLength - count));
								if (n < 0) {
									break;
								}
								count += n;
							} while (count < recvLength);

							String message = new String(receiveBuf, 0,
									recvLength);
							mLog.printAndSave(TAG,
									"sendClientMessage Recving : "
											+ recvLength + " " + message);
							// The reply is parsed on this worker thread, not on the selector
							// thread.
							busObj.parseSocket(message);
							dis.close();
						}
						dos.close();
						} finally {
						s.close();
						}
						mLog.printAndSave(TAG, "sendClientMessage closed");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Chooses the first entry in the HashMap's iteration order that has a channel, so with several
	 * clients the receiver does not depend on connection order. The map lock is held for the whole
	 * write.
	 */
	public void sendMessage(final String msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (m_pClientSocketList != null) {
					synchronized (m_pClientSocketList) {
						Client c = null;
						mLog.printAndSave(TAG, "m_pClientSocketList size = "
								+ m_pClientSocketList.size());
						Set<String> keys = m_pClientSocketList.keySet();
						if (keys == null || keys.isEmpty()) {
						} else {
							Iterator<String> its = keys.iterator();
							while (its.hasNext()) {
								c = m_pClientSocketList.get(its.next());
								if (c != null && c.m_s != null) {
									break;
								}
							}
						}
						// The check is repeated because c still holds the last visited entry when
						// the loop ends without a break.
						if (c != null && c.m_s != null) {
							sendPacket(c.m_s, msg);
							mLog.printAndSave(TAG, "sendMessage : " + msg);
						} else {
							mLog.printAndSave(TAG, "not sendMessage : " + msg);
						}

					}
				}

			}
		}).start();
	}

	/**
	 * Like sendMessage(String) but only sends to the client whose generated name equals channel.
	 */
	public void sendMessage(final String msg, final String channel) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (m_pClientSocketList != null) {
					synchronized (m_pClientSocketList) {
						Client c = null;
						mLog.printAndSave(TAG, "m_pClientSocketList size = "
								+ m_pClientSocketList.size());
						Set<String> keys = m_pClientSocketList.keySet();
						if (keys == null || keys.isEmpty()) {
						} else {
							Iterator<String> its = keys.iterator();
							while (its.hasNext()) {
								c = m_pClientSocketList.get(its.next());
								if (c != null && c.m_s != null
										&& c.m_name.equals(channel)) {
									break;
								}
							}
						}
						// Needed because c is the last entry visited even when no name matched.
						if (c != null && c.m_s != null
								&& c.m_name.equals(channel)) {
							mLog.printAndSave(TAG, "REAL CLIENT name ------> "
									+ c.m_name);
							sendPacket(c.m_s, msg);
							mLog.printAndSave(TAG, "sendMessage : " + msg);
						} else {
							mLog.printAndSave(TAG, "not sendMessage : " + msg);
						}
					}
				}

			}
		}).start();
	}

	/**
	 * Clearing isRunning first lets the selector loop exit once select returns, whether it is
	 * woken by the interrupt or the selector being closed. The server thread's finally block then
	 * finds the fields null and skips them. Because the map is set to null, later sendMessage
	 * calls do nothing.
	 */
	public int stop() {
		isRunning = false;
		mLog.printAndSave(TAG, "C/S stop()");
		try {
			if (serverSocket != null) {
				serverSocket.close();
				serverSocket = null;
			}

			if (serverChannel != null) {
				serverChannel.close();
				serverChannel = null;
			}

			if (m_thread != null) {
				m_thread.interrupt();
				m_thread = null;
			}

			if (serverSelector != null) {
				serverSelector.close();
				serverSelector = null;
			}
			if (m_pClientSocketList != null) {
				synchronized (m_pClientSocketList) {
					Iterator<String> cit;
					cit = m_pClientSocketList.keySet().iterator();
					while (cit.hasNext()) {
						String name = cit.next();
						Client tempClient = m_pClientSocketList.get(name);
						if (null != tempClient.m_s) {
							try {
								tempClient.m_s.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					m_pClientSocketList.clear();
					m_pClientSocketList = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void run() {
		mLog.printAndSave(TAG, "socket service start");
		serverSocketInit();
	}

	/**
	 * Returns port unchanged on success and port + 1 on failure, so the caller detects success by
	 * comparing; e.g. when 20200 is busy it gets 20201 and moves on to try 20201.
	 */
	private int tryToBind(int port) {
		try {
			serverSocket.bind(new InetSocketAddress(port));
		} catch (Exception e) {
			mLog.printAndSave(TAG, e.toString());
			port++;
		}
		return port;
	}

	private void serverSocketInit() {
		try {
			mLog.printAndSave(TAG, "serverSocketInit");
			m_pClientSocketList = new HashMap<String, Client>();
			// Holding busObj's monitor is required for notifyAll, and threads woken by it see the
			// bound port and the registered selector.
			synchronized (busObj) {
				serverChannel = ServerSocketChannel.open();
				serverSocket = serverChannel.socket();
				serverSocket.setReuseAddress(true);
				// try up to ten consecutive ports starting at nPort
				for (int i = 0; i < 10; i++) {
					int tempport = tryToBind(nPort + i);
					if (tempport == nPort + i) {
						mLog.printAndSave(TAG, "get real lan port: " + tempport);
						nPort = tempport;
						break;
					}
				}
				// Accepted channels are registered on this same selector, so one thread serves
				// both accepts and reads.
				serverSelector = Selector.open();
				registerChannel(serverSelector, serverChannel,
						SelectionKey.OP_ACCEPT);
				busObj.conntected();
				busObj.notifyAll();
			}
			while (true) {
				if (!isRunning) {
					mLog.printAndSave(TAG, "while (!isRunning)");
					break;
				}
				SelectionKey key = null;
				// errors in one round are logged and the loop keeps serving
				try {
					mLog.printAndSave(TAG1, "while (isRunning)");
					// select can return 0 after a wakeup or an interrupt; the loop then rechecks
					// isRunning.
					int n = serverSelector.select();
					mLog.printAndSave(TAG, "get " + n + " keys");
					if (n == 0) {
						continue;
					}
					Iterator<SelectionKey> it = serverSelector.selectedKeys()
							.iterator();
					while (it.hasNext()) {
						key = (SelectionKey) it.next();
						if (key.isAcceptable()) {
							mLog.printAndSave(TAG,
									"receive a new socket connection");
							mLog.printAndSave(TAG, " key: " + key.toString());
							ServerSocketChannel server = (ServerSocketChannel) key
									.channel();
							SocketChannel channel = server.accept();
							registerChannel(serverSelector, channel,
									SelectionKey.OP_READ);
							Client c = new Client();
							// The name is the part of Client's default toString after '@' with
							// REGISTER_KEY appended, e.g. "1b2c3d" becomes "1b2c3d1".
							c.m_name = "" + c.toString().split("@")[1]
									+ REGISTER_KEY;
							c.m_s = channel;
							c.messageSize = 0;
							c.recvData = "";
							if (m_pClientSocketList != null && c != null
									&& c.m_name != null) {
								synchronized (m_pClientSocketList) {
									m_pClientSocketList.put(c.m_name, c);
								}
							} else {
								mLog.printAndSave(TAG,
										"get null client in serverSocketInit: "
												+ m_pClientSocketList + " " + c
												+ " " + c.m_name);
							}
						} else if (key.isReadable()) {
							mLog.printAndSave(TAG, "readable key: " + key.toString());
							readDataFromSocket(key);
						}
						// The key must leave the selected set by hand, or the next select would
						// report it again.
						it.remove();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					errorcode = NETWORK_CONNECT_EXC;
					mLog.printAndSave(TAG, ioe.toString());
				} catch (CancelledKeyException ex) {
					ex.printStackTrace();
					errorcode = NETWORK_CONNECT_EXC;
					mLog.printAndSave(TAG, ex.toString());
					if (key != null) {
						key.cancel();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					errorcode = NETWORK_CONNECT_EXC;
					mLog.printAndSave(TAG, ex.toString());
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			errorcode = NETWORK_CONNECT_EXC;
			mLog.printAndSave(TAG, ioe.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			errorcode = NETWORK_CONNECT_EXC;
			mLog.printAndSave(TAG, ex.toString());
		} finally {
			try {
				if (serverSocket != null) {
					serverSocket.close();
					serverSocket = null;
				}

				if (serverChannel != null) {
					serverChannel.close();
					serverChannel = null;
				}
				if (serverSelector != null) {
					serverSelector.close();
					serverSelector = null;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Big-endian encoding, e.g. 300 becomes {0, 0, 1, 44}, which matches ByteBuffer.getInt and
	 * DataInputStream.readInt on the receiving side.
	 */
	private byte[] intToBytes(int n) {
		byte[] b = new byte[4];
		b[3] = (byte) (n & 0xff);
		b[2] = (byte) (n >> 8 & 0xff);
		b[1] = (byte) (n >> 16 & 0xff);
		b[0] = (byte) (n >> 24 & 0xff);
		return b;
	}

	// writes a big-endian 4-byte length followed by the message bytes
	private void sendPacket(SocketChannel s, String packet) {
		if (packet == null || s == null) {
			return;
		}
		byte[] data = packet.getBytes();
		// No zero-length frame is ever written; the receiving side treats a size of 0 as invalid
		// and closes the connection.
		if (data == null || data.length <= 0) {
			return;
		}

		int len = data.length;
		ByteBuffer writebuffer;
		try {
			writebuffer = ByteBuffer.wrap(intToBytes(len));
			// A non-blocking channel may accept only part of the buffer, or none of it, so writing
			// repeats until the buffer is drained.
			while (writebuffer.hasRemaining()) {
				s.write(writebuffer);
			}

			writebuffer = ByteBuffer.wrap(packet.getBytes());
			while (writebuffer.hasRemaining()) {
				s.write(writebuffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mLog.printAndSave(TAG, e.toString());
		}

	}

	/**
	 * The channel must be non-blocking before it is registered with a selector; a null channel is
	 * skipped.
	 */
	protected void registerChannel(Selector selector, SelectableChannel channel,
			int ops) throws Exception {
		if (channel != null) {
			channel.configureBlocking(false);
			channel.register(selector, ops);
		}
	}

	/**
	 * Finds the Client whose channel raised the event, reads everything available into the shared
	 * buffer and adds it to that client's pending text. The first chunk carries the 4-byte total
	 * size. Example: a burst holding the length 5 and then "hello" gives len 9, messageSize 5 and
	 * len 5; recvData is "hello", 5 bytes match, parseSocket runs and the state resets. The
	 * connection stays open because count is 0 and len is 5.
	 */
	protected int readDataFromSocket(SelectionKey key) {
		mLog.printAndSave(TAG, "start reading data from socket-------------");
		SocketChannel socketChannel = (SocketChannel) key.channel();
		int count = 0;
		String recvBufList = null;
		Client tempClient = null;
		Iterator<String> cit;
		// The keys are copied under the lock so that iterating them cannot clash with puts and
		// removes from other threads.
		synchronized (m_pClientSocketList) {
			cit = new ArrayList<String>(m_pClientSocketList.keySet())
					.iterator();
		}
		int len = 0;
		// Up to 10240 bytes are taken per event; anything beyond that stays in the socket and the
		// selector reports the channel again.
		readbuffer.clear();
		try {
			while (cit.hasNext()) {
				String name = cit.next();
				synchronized (m_pClientSocketList) {
					tempClient = m_pClientSocketList.get(name);
				}
				if (tempClient != null && tempClient.m_s == socketChannel) {
					if (socketChannel.isConnected()) {
						// Reading stops at 0 (nothing more available now or the buffer is full) or
						// at -1 (the peer closed); count keeps that last value for the close check
						// below.
						while ((count = socketChannel.read(readbuffer)) > 0) {
							mLog.printAndSave(TAG, "count is " + count);
							len += count;
						}
						mLog.printAndSave(TAG, "once read len is " + len);
						mLog.printAndSave(TAG,
								"while after reading, the last count is "
										+ count);
					}
					readbuffer.flip();
					// the first chunk of a message starts with its total length
					if (tempClient.messageSize == 0) {
						// Throws BufferUnderflowException when fewer than 4 bytes arrived; the
						// handler at the end then closes the connection.
						tempClient.messageSize = readbuffer.getInt();
						mLog.printAndSave(TAG, " size of total message is "
								+ tempClient.messageSize);
						len -= 4;
						if (len > 0) {
							int length = len;
							byte[] buffer2;
							buffer2 = new byte[length];
							readbuffer.get(buffer2);
							recvBufList = tempClient.recvData;
							tempClient.recvData = recvBufList
									+ (new String(buffer2));
						}
						else {
							// When only the header has arrived, the connection stays open to wait
							// for the body.
							if (tempClient.messageSize > 0) {
								mLog.printAndSave(TAG, "only length field!");
								return 0;
							} else {
								mLog.printAndSave(TAG, "length is invalid, quit. ");
							}
							removeSocket(tempClient.m_s);
							try {
								tempClient.m_s.close();
							} catch (IOException e) {
								e.printStackTrace();
								mLog.printAndSave(TAG,
										"socketchannel is closed IOException"
												+ e.toString());
							}

							return 0;
						}
					} else {
						// When a continuation round brings no bytes, " END" is appended to the
						// pending text, and len == 0 then closes the connection below.
						if (len == 0) {
							tempClient.recvData += " END";
						}
						int length = len;
						byte[] buffer2;
						buffer2 = new byte[length];
						readbuffer.get(buffer2);
						recvBufList = tempClient.recvData;
						tempClient.recvData = recvBufList
								+ (new String(buffer2));
					}
					byte[] dataBytes = tempClient.recvData.getBytes();
					if (dataBytes.length == tempClient.messageSize) {
						busObj.parseSocket(tempClient.recvData);
					} else {
						mLog.printAndSave(TAG, "Partically recvData: "
								+ tempClient.recvData);
						mLog.printAndSave(TAG, "Partically recvData length: "
								+ dataBytes.length);
					}
					// The connection is dropped when the peer reached end of stream, nothing is
					// pending, or this round brought no payload bytes.
					if (count < 0 || tempClient.recvData.isEmpty()
							|| len == 0) {
						removeSocket(tempClient.m_s);
						try {
							tempClient.m_s.close();
						} catch (IOException e) {
							e.printStackTrace();
							mLog.printAndSave(TAG,
									"socketchannel is closed IOException"
											+ e.toString());
						}
						mLog.printAndSave(TAG, "" + tempClient.m_s.toString()
								+ " is closed");
					}
					// Reset only after a full message, so a partial one carries over to the next
					// readable event.
					if (dataBytes.length == tempClient.messageSize) {
						tempClient.recvData = "";
						tempClient.messageSize = 0;
					}
				}        
			}
		} catch (IOException e) {
			removeSocket(socketChannel);
			try {
				socketChannel.close();
				mLog.printAndSave(TAG, "socketchannel is closed" + e.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
				mLog.printAndSave(TAG, "socketchannel is closed IOException"
						+ e1.toString());
			}
		} catch (BufferUnderflowException ex) {
			removeSocket(socketChannel);
			try {
				socketChannel.close();
				ex.printStackTrace();
				mLog.printAndSave(TAG, "socketchannel is closed BufferUnderflowException" + ex.toString());
			} catch (IOException e) {
				e.printStackTrace();
				mLog.printAndSave(TAG, "socketchannel is closed IOException"
						+ e.toString());
			}
		}
		return 0;
	}

	/**
	 * Closes and removes every entry whose channel is s; iterator.remove avoids a
	 * ConcurrentModificationException, and closing the channel also cancels its selection keys.
	 */
	void removeSocket(SocketChannel s) {
		if (s == null) {
			return;
		}
		synchronized (m_pClientSocketList) {
			Iterator<String> cit;
			mLog.printAndSave(TAG, "void removeSocket(SocketChannel s)");
			cit = m_pClientSocketList.keySet().iterator();
			while (cit.hasNext()) {
				String name = cit.next();
				Client tempClient = m_pClientSocketList.get(name);
				if (tempClient != null && tempClient.m_s == s) {
					try {
						tempClient.m_s.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					cit.remove();
				}

			}
		}
	}

	/**
	 * State for rebuilding one connection's messages; a messageSize of 0 means the next bytes
	 * start with a length header.
	 */
	public class Client {
		public SocketChannel m_s = null;
		public String m_name = "";
		public int messageSize;
		public String recvData;
	}

	/**
	 * Keyed by Client.m_name; created when the server thread starts, nulled by stop, and locked on
	 * itself by every user.
	 */
	private Map<String, Client> m_pClientSocketList = null;
	/**
	 * Used only by readDataFromSocket on the selector thread, so all connections can share it.
	 */
	private ByteBuffer readbuffer = ByteBuffer.allocateDirect(10240);
	private int messageSize = 0;

	/**
	 * 0 until the server thread catches any exception, then NETWORK_CONNECT_EXC; nothing resets
	 * it.
	 */
	public int getErrorCode() {
		return errorcode;
	}

	/**
	 * Holds Base_port until a bind succeeds, then the bound port.
	 */
	public int getServerPort() {
		return nPort;
	}

}
