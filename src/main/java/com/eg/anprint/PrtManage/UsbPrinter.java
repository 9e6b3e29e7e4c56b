/*
 * Drives a USB printer-class device through Android's USB host API and streams rendered print data
 * to it. The constructor picks the first interface with class 7 and subclass 1 and its first OUT
 * endpoint, then reads the device ID over a control transfer and reports the result to the handler
 * as message 21. That ID feeds the driver queries for emulator, model name and PDF support. A job
 * is loaded with setParams and run on a new thread by startPrintingThread: print has the driver
 * render a content file, then either saves it to numbered .prn files or sends it through
 * writeData, which stages bytes in a 4096-byte buffer and flushes them as bulk transfers.
 * Progress, failure and completion go back only as handler messages, and the volatile isDestory
 * flag stops the copy loops.
 */
package com.eg.anprint.PrtManage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eg.android.prtdrv.PrtDrv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UsbPrinter{
	public static final int REQUEST_GETSTATUS = 0x01;
	public static final int SRREQUEST = 0x02;
	public static final int SRVALUE = 0x00;
	public static final int REQUEST = 0x00;
	public static final int VALUE = 0x01;
	/**
	 * These follow the USB bmRequestType layout: 0xa1 is device-to-host, class, interface, and
	 * SOFTRESET (0x21) is host-to-device, class, interface.
	 */
	public static final int REQUEST_TYPE = 0xa1;
	public static final int SOFTRESET = 0x21;
	public static final int PRINTER_INTERFACE_CLASS = 7;
	public static final int PRINTER_INTERFACE_SUBCLASS = 1;
	/**
	 * Caps the interface-release attempts in close, and sets how many failed bulk transfers in
	 * flush trigger a status probe.
	 */
	private static final int REWIRITE_COUNT = 10;
	
	private UsbManager mUsbManager;
	private UsbDevice mUsbDevice;
	private UsbInterface mUsbInterface;
	private UsbDeviceConnection mConnection;
	private UsbEndpoint mEndpointOut;
	
	/* For printing */
	private String[] pageArray;
	/**
	 * Job fields from setParams that print reads on the printing thread.
	 */
	private PrtManage.PrtJobInfo curPrtJob;
	private String TEMP_DIR;
	private PrtDrv printDriver;
	private int nextProcedure;
	private int proParam;
	private Handler mHandler;
	
	/* Transfer buffer */
	private int transferSize = 0;
	/**
	 * Staging area filled by writeData and drained from index 0 by flushTransferBufferDataToUSB;
	 * transferBufferDataLength counts the bytes waiting in it.
	 */
	private byte[] usbTransferBuffer = new byte[4096];
	private int transferBufferDataLength = 0;
	/**
	 * Volatile so a value set from another thread through setDestoryFlag is seen by the loops in
	 * print and flushTransferBufferDataToUSB.
	 */
	private volatile boolean isDestory = false;
	private boolean isUSBPrinterFound = false;
	private boolean isWriteDataFail = false;
	
	private static final int TIMEOUT = 3000;
	private String deviceID;
	private Context mContext;
	private boolean isUsed = false;
	/**
	 * Set once isOpen claims the interface and cleared only by close(true); flush sends nothing
	 * while it is false.
	 */
	private boolean claimFlag = false;

	/**
	 * Must run before startPrintingThread, since print dereferences pageArray, curPrtJob and
	 * printDriver; it also clears the abort flag so a cancelled earlier job does not stop this
	 * one.
	 */
	public void setParams(String[] pageArray,
			PrtManage.PrtJobInfo curPrtJob, String TEMP_DIR,
			PrtDrv printDriver, int nextProcedure, int proParam, Handler mHandler) {
		this.pageArray = pageArray;
		this.curPrtJob = curPrtJob;
		this.TEMP_DIR = TEMP_DIR;
		this.printDriver = printDriver;
		this.nextProcedure = nextProcedure;
		this.proParam = proParam;
		this.mHandler = mHandler;
		this.isDestory = false;
	}

	public boolean isUSBPrinterFound() {
		return isUSBPrinterFound;
	}

	public boolean isUsed() {
		return isUsed;
	}

	/**
	 * Passing false calls close(false), which keeps the connection and the claimed interface; only
	 * close(true) releases them.
	 */
	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
		if (!isUsed)
			close(false);
	}
	
	public void setDestoryFlag(boolean tmp) {
		this.isDestory = tmp;
	}
	
	public UsbPrinter(Context mContext, Handler mHandler, UsbManager mUsbManager, UsbDevice mUsbDevice){
		Log.d("usbPrinter", "Try to new mUsbPrinter class.");
			
		this.mContext       = mContext;
		this.mUsbManager    = mUsbManager;
		this.mUsbDevice     = mUsbDevice;
		
		// If no interface matches, mUsbInterface stays null, and the later transfer methods do
		// nothing or report failure.
		int count = mUsbDevice.getInterfaceCount();
		for (int i = 0; i < count; i++){
			UsbInterface tempInterface = mUsbDevice.getInterface(i);
			int usbClass = tempInterface.getInterfaceClass();
			int usbSubClass = tempInterface.getInterfaceSubclass();
			if ((usbClass == PRINTER_INTERFACE_CLASS) && (usbSubClass == PRINTER_INTERFACE_SUBCLASS)) {
				mUsbInterface = tempInterface;
				break;
			}
		}
		
		if (mUsbInterface != null){
			int endpointCount = mUsbInterface.getEndpointCount();
			for (int i = 0; i < endpointCount; i++){				
				UsbEndpoint endPoint = mUsbInterface.getEndpoint(i);
				// The max packet size of the first OUT endpoint becomes the bulk chunk size; with
				// no such endpoint, transferSize stays 0 and writeData returns false.
				if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					mEndpointOut = endPoint;
					transferSize = mEndpointOut.getMaxPacketSize();
					transferBufferDataLength = 0;					
					break;
				}				
			}
		}
		
		// Message 21 is sent on every path, with arg1 12 when the device ID was read and 11
		// otherwise.
		Message m = mHandler.obtainMessage(21);
		if (open(true) && isOpen()) {
			try {
				byte[] rawData = new byte[512];
				int idx = 0;
				if (mUsbInterface != null) {
					// The interface number goes in the high byte of wIndex, e.g. interface 1 gives
					// 0x0100.
					idx = ((mUsbInterface.getId() << 8) & 0xff00);
				}
				
				int r = mConnection.controlTransfer(REQUEST_TYPE, REQUEST, VALUE, idx, rawData, rawData.length, TIMEOUT);
				if (r >= 0) {
					// The first two bytes hold the length of the device ID, high byte first
					int len = ((rawData[0] & 0xFF) << 8) | (rawData[1] & 0xFF);
					// The cap keeps the 2-byte header plus the text within the 512-byte buffer;
					// e.g. header bytes 0x01 0x2C give 300, while 0x02 0x00 (512) is cut to 500.
					len = len >= 500 ? 500 : len;

					deviceID = new String(rawData, 2, len);
					Log.d("UsbPrinter", "deviceID[ " + deviceID + " ]");
					isUSBPrinterFound = true;
					m.arg1 = 12;
					mHandler.sendMessage(m);
				} else {
					isUSBPrinterFound = false;
					m.arg1 = 11;
					mHandler.sendMessage(m);
				}
			} catch (Exception e) {
				isUSBPrinterFound = false;
				e.printStackTrace();
				m.arg1 = 11;
				mHandler.sendMessage(m);
			} finally {
				// On success close(false) keeps the connection open with the interface claimed for
				// printing; on failure close(true) releases it and clears the interface.
				if (isUSBPrinterFound)
					close(false);
				else
					close(true);
			}
		} else {
			// Reached when the device could not be opened or the interface not claimed, so the
			// connection is closed without a release.
			if (mConnection != null) {
				mConnection.close();
				mConnection = null;
			}
			isUSBPrinterFound = false;
			m.arg1 = 11;
			mHandler.sendMessage(m);
		}
	}
	
	/**
	 * Returns -1 when there is no device ID of at least two characters or the driver returns -1;
	 * otherwise the driver value is narrowed to a byte.
	 */
	public byte getPrinterEmulator(PrtDrv printDriver) {
		byte iRet = -1;
		
		if ((deviceID != null) && (deviceID.length() >= 2)) {
			String tempMakeModel = this.getMakeModel(printDriver);
			int tempValue = printDriver.DrvGetPrinterEmulator(deviceID, tempMakeModel); 
			if (tempValue != -1)
				iRet = (byte) tempValue;
		}
		return iRet;
	}
	
	public String getMakeModel(PrtDrv printDriver) {
		if ((deviceID != null) && (deviceID.length() >= 2)) {
			return printDriver.DrvGetPrinterModelName(deviceID);
		} else {
			return null;
		}
	}
	
	/**
	 * Any nonzero driver result counts as PDF support; with no usable device ID the answer is
	 * false.
	 */
	public boolean isPDFDirect(PrtDrv printDriver) {
		boolean isPDFDirect = false;
		if ((deviceID != null) && (deviceID.length() >= 2)) {
			int result = printDriver.DrvSupportPDFDirect(deviceID);
			if ( result == 0 ) {
				isPDFDirect = false;
			} else {
				isPDFDirect = true;
			}
		}
		
		return isPDFDirect;
	}
	
	/**
	 * Expects the connection from the constructor or open(true). Unlike the device ID request, the
	 * interface number goes in the low byte here. Bit 0x20 is tested first, so a status of 0x24
	 * gives 1, 0x04 alone gives 0, and anything else read gives 2.
	 */
	public byte getUSBPrinterStatus() {
		if (mUsbInterface != null){
			byte[] status = new byte[1];
			int idx	= (mUsbInterface.getId() & 0xff);
			int r = mConnection.controlTransfer(REQUEST_TYPE, REQUEST_GETSTATUS, 0, idx, status, status.length, TIMEOUT);
			if(r >= 0){
				if((status[0]&0x20)==0x20)
					return 1;
				else if((status[0]&0x04)==0x04)
					return 0;
				else 
					return 2;
			}			
		}
		// 3: the status could not be read
		return 3;
	}
	
	public void softresetUSBPrinter(){
		if (mUsbInterface != null){
			byte[] data = new byte[1];
			int idx	= (mUsbInterface.getId() & 0xff);
			// Sends a zero-length class request 2 and ignores the result.
			mConnection.controlTransfer(SOFTRESET, SRREQUEST, SRVALUE, idx, data, 0, TIMEOUT);
		}
	}

	/**
	 * Claims the interface on first use, with force set so a kernel driver bound to it is
	 * detached, so this check has a side effect that writeData relies on.
	 */
	public boolean isOpen() {
		if (mUsbInterface != null && mConnection != null) {
			if (!claimFlag) {
				if (mConnection.claimInterface(mUsbInterface, true)) {
					claimFlag = true;
					return true;
				} else {
					return false;
				}
			} else
				return true;
		}
		return false;
	}
	
	/**
	 * With false it opens nothing and only reports whether a connection is already held.
	 */
	public boolean open(boolean isRealOpen){
		if (isRealOpen) {
			mConnection = mUsbManager.openDevice(mUsbDevice);
		}
		if (mConnection != null) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * close(false) does nothing.
	 */
	public void close(boolean isRealClose){
		if (isRealClose) {
			if (mUsbInterface != null && mConnection != null) {
				boolean success = false;
				int tries = 0;
				// The interface is released before the connection is closed, retrying up to
				// REWIRITE_COUNT times until the release succeeds.
				do {
					// The connection is closed after at most REWIRITE_COUNT release attempts,
					// whether or not a release succeeded.
					success = mConnection.releaseInterface(mUsbInterface);
				} while (!success && ++tries < REWIRITE_COUNT);
				mConnection.close();
			}
			mUsbInterface = null;
			mConnection = null;
			claimFlag = false;
		}
	}

	/**
	 * print runs unsynchronized on the new thread, and its outcome reaches callers only through
	 * handler messages.
	 */
	public void startPrintingThread() {
		new Thread(new Runnable() {
			public void run() {
				print();
			}
		}).start();
		
	}
	
	/**
	 * Sends the staged bytes from the start of the buffer in transferSize pieces; e.g. 4096 staged
	 * bytes with a 512-byte max packet take eight bulk transfers.
	 */
	public boolean flushTransferBufferDataToUSB() {
		int len = 0;
		int wIndex = 0;
		int retryCount = 0;
		byte[] buffer = new byte[transferSize];
		
		while(transferBufferDataLength > 0) {
			if (transferBufferDataLength > transferSize) {
				len = transferSize;
				transferBufferDataLength -= transferSize;
			} else {
				len = transferBufferDataLength;
				transferBufferDataLength = 0;
			}
			if (usbTransferBuffer.length - wIndex < len)
				return false;
			
			System.arraycopy(usbTransferBuffer, wIndex, buffer, 0, len);
			wIndex += len;
			
			retryCount = 0;
			int res = -1;
			// Retries until bulkTransfer returns a positive count. After more than REWIRITE_COUNT
			// tries it probes the status, sends message 22 if it could not be read, and resets the
			// count, so retries go on until success, abort, a lost claim or a closed connection.
			while (res <= 0) {
				if ((retryCount > REWIRITE_COUNT)) {
					byte status = this.getUSBPrinterStatus();
					// Status unreadable: report the failed write
					if (status == 3)
						mHandler.sendEmptyMessage(22);
					retryCount = 0;
				}
				if (claimFlag && (!isDestory) && (mConnection != null)) {
					res = mConnection.bulkTransfer(mEndpointOut, buffer, len, TIMEOUT);
					retryCount++;
				} else
					break;
			}
			if (res <= 0)
				return false;
		}
		return true;
	}
	
	/**
	 * Copies caller bytes into the staging buffer in pieces that fit and flushes each time it
	 * fills. E.g. with 3000 bytes staged and 2000 incoming, 1096 bytes fill it, 4096 are flushed,
	 * and 904 stay staged. With isFlush false, leftovers wait for a later call.
	 */
	public boolean writeData(byte[] writeBuffer, int bufferSize, boolean isFlush){
		int len = 0;
		int rIndex = 0;
		
		// isOpen may claim the interface here. The call fails without an endpoint, a claim or a
		// nonzero packet size.
		if (mEndpointOut != null && isOpen() && transferSize != 0) {
			do {
				if (bufferSize > 0) {
					int remainSize = usbTransferBuffer.length - transferBufferDataLength;
					
					if (bufferSize > remainSize) {
						len = remainSize;
						bufferSize -= remainSize;
					} else {
						len = bufferSize;
						bufferSize = 0;
					}
					
					System.arraycopy(writeBuffer, rIndex, usbTransferBuffer, transferBufferDataLength, len);
					rIndex += len;
					transferBufferDataLength += len;
					
					if (transferBufferDataLength == usbTransferBuffer.length) {
						if (!flushTransferBufferDataToUSB())
							return false;
					}
				} else {
					if ((isFlush) && (transferBufferDataLength != 0)) {
						if (!flushTransferBufferDataToUSB())						
							return false;
					}
					break;
				}
			} while(true);
		} else
			return false;
		
		return true;
	}
	
	private void print(){
		boolean isLimitVersion = false;
		byte isRotate = 0x00;
		// TEMP_DIR is joined directly to the file name, so it must end with a path separator.
		String contentFile = TEMP_DIR + "content.prt";
		int ret = 0;
		BitmapFactory.Options op = null;
		
		// For a multi-page (N-up) sheet, only the bounds of the first image are decoded, to choose
		// landscape when it is wider than tall.
		if (pageArray.length != 1) {
			op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(pageArray[0], op);
			byte isLandscape = 0;
			if (op.outWidth > op.outHeight) {
				isLandscape = 1;
			}
			printDriver.DrvSetNupParameters(curPrtJob.nUp, curPrtJob.nup_order, curPrtJob.nup_border, isLandscape);
		}
		
		// The sixth driver argument is 0 only for a job's first page while isPrintFirstPage is
		// false. Once 1 has been passed for a first page, isPrintFirstPage is cleared.
		if (curPrtJob.isFirstPage) {
			if (!curPrtJob.isPrintFirstPage) {
				ret = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy,
						contentFile, curPrtJob.pageSize, (byte)0, isRotate);
			} else {
				ret = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy, 
						contentFile, curPrtJob.pageSize, (byte)1, isRotate);
				curPrtJob.isPrintFirstPage = false;
			}
			
		} else {
			ret = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy,
					contentFile, curPrtJob.pageSize, (byte)1, isRotate);
		}
		
		if (ret == 0) {
			// Mode 1 saves the rendered data to .prn files instead of sending it over USB.
			if (curPrtJob.executionMode == 1) {
				Message m;
				
				curPrtJob.parsedPageNum++;
				curPrtJob.currentPrintPageCount++;

				Log.d("UsbPrinter", "OutputContentPage(USB) and current parsed page number is [" + curPrtJob.parsedPageNum + "]");
				// Starts a new file after storedPageNumber pages; e.g. with 5, the sixth page
				// resets the count to 1 and opens printFileName-2.prn.
				if (curPrtJob.parsedPageNum > curPrtJob.storedPageNumber) {
					curPrtJob.parsedPageNum = 1;
					curPrtJob.currentFileNumber++;
					
					try {
						if (curPrtJob.printDataStoredStream != null) {
							curPrtJob.printDataStoredStream.close();
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					
					curPrtJob.printDataStoredStream = null;
				}
				
				Log.d("UsbPrinter", "OutputContentPage(USB) and current printing file number is [" + curPrtJob.currentFileNumber + "]");
				
				if (curPrtJob.printDataStoredStream == null){
					try {
						String currentPrintDataFileName = curPrtJob.printFileName + "-" + curPrtJob.currentFileNumber + ".prn";
						Log.d("UsbPrinter", "OutputContentPage(USB) and the stored PRN file name is " + "[" + currentPrintDataFileName + "]");
						if (currentPrintDataFileName != null) {
							File file = new File(currentPrintDataFileName);
							if ((file != null) && (file.exists())) {
								file.delete();
							}
							curPrtJob.printDataStoredStream = new FileOutputStream(currentPrintDataFileName);
						}
					}  
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				// If no file could be opened, message 23 is sent and print returns without a
				// completion message.
				if (curPrtJob.printDataStoredStream == null) {
					Log.d("UsbPrinter", "OutputContentPage(USB) and can not create the printing data stored file !!");
					m = new Message();
					m.what = 23;
					mHandler.sendMessage(m);
					return;
				}

				m = new Message();
				m.what = 12;
				// Page-based progress, at least 1; e.g. 3 of 8 pages gives 37.
				int percent= (int)(((float)(curPrtJob.currentPrintPageCount) / curPrtJob.totalPageCount) * 100);
				if(percent<1){
					percent=1;
				}
				m.arg1 = percent;
				mHandler.sendMessage(m);
			}
			
			File file = new File(contentFile);
			InputStream is = null;
			byte[] buf = new byte[4096];
			int len;
			int writeData = 0;
			int totalData = (int) file.length();
			int copy = curPrtJob.copy;
			boolean result = false;
			// The content file is sent once for emulators 1 and 2, and once per copy otherwise;
			// totalData scales with that count for byte progress.
			if ((curPrtJob.printEmulator == 2) || (curPrtJob.printEmulator == 1))
				copy = 1;
			totalData = totalData * copy;
			try {
				for (int i = 0; i < copy; i++) {
					// Clearing the staged count drops bytes not yet sent, so a later write does
					// not flush a cancelled job.
					if (isDestory) {
						transferBufferDataLength = 0;
						break;
					}
						
					is = new FileInputStream(file);
					while (((len=is.read(buf)) > 0) ) {
						// This break leaves only the read loop; the copy loop sees the flag on its
						// next pass.
						if (isDestory) {
							transferBufferDataLength = 0;
							break;
						}
							
						boolean needWrite = true;
						// The static PrtManage.isHeader makes header.prt go out once per job. In
						// store mode it is written to the file alone. In send mode it is joined
						// with the first chunk into one writeData call, and needWrite stops that
						// chunk from being sent twice.
						if (PrtManage.isHeader) {
							byte[] headerbuf = PrtManage.getBytesFromFile(TEMP_DIR + "header.prt");
							if (curPrtJob.executionMode == 1) {
								boolean writeFlag = false;
								if (curPrtJob.printDataStoredStream != null) {
									try {
										curPrtJob.printDataStoredStream.write(headerbuf, 0, headerbuf.length);
										writeFlag = true;
									}
									catch(Exception e){
										e.printStackTrace();
										writeFlag = false;
									}
								}
								if (!writeFlag) {
									Log.d("UsbPrinter", "OutputContentPage(USB) and can not write the printing data into stored file !!");
									Message m = new Message();
									m.what = 23;
									mHandler.sendMessage(m);
									isDestory = true;
									isWriteDataFail = true;
									transferBufferDataLength = 0;
									break;
								}
							} else {
								byte[] pcl6buf = new byte[headerbuf.length + len];
								System.arraycopy(headerbuf, 0, pcl6buf, 0, headerbuf.length);
								System.arraycopy(buf, 0, pcl6buf, headerbuf.length, len);
								result = writeData(pcl6buf, headerbuf.length + len, false);
								if (!result) {
									isDestory = true;
									isWriteDataFail = true;
									transferBufferDataLength = 0;
									break;
								}
								// Header and first chunk have already been sent together
								needWrite = false;
							}
							
							PrtManage.isHeader = false;
						}
						
						if (curPrtJob.executionMode == 1) {
							// A chunk counts as saved only after its write succeeds; a missing or
							// failing stream sends message 23 and aborts.
							boolean writeFlag = !needWrite;
							if ((needWrite)&&(curPrtJob.printDataStoredStream != null)) {
								try{
									curPrtJob.printDataStoredStream.write(buf, 0, len);
									writeFlag = true;
								}
								catch(Exception e){
									e.printStackTrace();
								
									writeFlag = false;
								}
							}
							if (!writeFlag) {
								Log.d("UsbPrinter", "OutputContentPage(USB) and can not write the printing data into stored file !!");
								Message m = new Message();
								m.what = 23;
								mHandler.sendMessage(m);
								isDestory = true;
								isWriteDataFail = true;
								transferBufferDataLength = 0;
								break;
							}
						} else {
							result = true;
							if (needWrite) {
								result = writeData(buf, len, false);
							}
							if (!result) {
								isDestory = true;
								isWriteDataFail = true;
								transferBufferDataLength = 0;
								break;
							}
							
							writeData = writeData + len;
							Message m = new Message();
							m.what = 12;
							// Byte-based progress, at least 1; e.g. 2048 of 8192 bytes gives 25.
							float percent= (((float)writeData / totalData) * 100);
							m.arg1 = (int)percent;
							if(m.arg1<1){
								m.arg1=1;
							}
							mHandler.sendMessage(m);
						}
						
						// Each chunk read is also copied to the collate stream when one is set,
						// and errors there are only logged.
						if (curPrtJob.pcl3GuiCollateStream != null) {
							try{
								curPrtJob.pcl3GuiCollateStream.write(buf, 0, len);
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				isWriteDataFail = true;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!isLimitVersion) {
					// An abort or failure sends message 10, with arg1 1 for a write failure, and
					// clears that flag for the next job. Otherwise the handler gets nextProcedure
					// with proParam from setParams.
					if (isDestory || isWriteDataFail) {
						transferBufferDataLength = 0;
						Message m = new Message();
						m.what = 10;
						if (isWriteDataFail) {
							m.arg1 = 1;
							isWriteDataFail = false;
						}
						mHandler.sendMessage(m);
					} else {
						Message m=new Message();
						m.what=nextProcedure;
						m.arg1=proParam;
						mHandler.sendMessage(m);
					}
				}	
			}
		} else {
			transferBufferDataLength = 0;
			// A driver result of 13 sends message 11; any other nonzero result sends message 2
			// with arg1 -22.
			if (ret == 13) {
				Message m = new Message();
				m.what = 11;
				mHandler.sendMessage(m);
			} else {
				Message m = new Message();
				m.what = 2;
				m.arg1 = -22;
				m.obj = null;
				mHandler.sendMessage(m);
			}
		}
	}

}
