/*
 * Finds printers on the local network over mDNS with JmDNS. start raises mKeepSearching, runs
 * mdnsSearch on a new thread, and blocks its caller, polling every 500 ms, until the flag clears.
 * mdnsSearch holds a Wi-Fi multicast lock and binds one JmDNS instance per non-loopback local
 * address to listen for the printer service type. It waits until stop() clears the flag or no
 * service has resolved for maxIdleMillSec. serviceResolved turns each resolved service into a
 * PrinterInfo for every listener, and listeners get onTimeout when the wait ends or onError on an
 * IO failure.
 */
package com.lenovo.marvill.zerocfg;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterSearcher implements ServiceListener {
	private static final String PRINTER_SVC_TYPE = "_pdl-datastream._tcp.local.";
	private static final String TAG = PrinterSearcher.class.getSimpleName();

	
	private Collection<PrinterSearchListener> mListeners = new ArrayList<PrinterSearchListener> ();
	/**
	 * Written by start, stop and mdnsSearch's finally block, and read every 500 ms by both wait
	 * loops on different threads.
	 */
	private volatile boolean mKeepSearching;
	private long mLastHit;
	
	public void addListener( PrinterSearchListener listener ) {
		mListeners.add(listener);
	}
	
	class Interfaces {
		public ArrayList<InetAddress> mInterfaces = new ArrayList<InetAddress>();
		public int mNumIPV4 = 0;
		public int mNumIPV6 = 0;
		boolean haveV4() { return mNumIPV4 > 0; }
	}
	
	/**
	 * On SocketException it returns whatever addresses were gathered so far.
	 */
	private Interfaces getLocalIpAddresses() {
		Interfaces result = new Interfaces();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						Log.d(TAG, "  interface found: " + inetAddress + "\n");
						result.mInterfaces.add(inetAddress);
						if (inetAddress instanceof Inet6Address ) result.mNumIPV6++;
						else result.mNumIPV4++;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("getLocalIpAddress", ex.toString());
		}
		return result;
	}
	
	private void mdnsSearch( Context ctx, long maxIdleMillSec ) {
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock lock = wifi.createMulticastLock("mDnsLock");
		final ArrayList<JmDNS> mdnsArray = new ArrayList<JmDNS>();
		// Android Wi-Fi drops incoming multicast unless this lock is held; finally releases it
		// however the search ends.
		lock.setReferenceCounted(true);
		lock.acquire();
		try {
			Interfaces allAddresses = getLocalIpAddresses();
			for ( InetAddress addr : allAddresses.mInterfaces ) {
				// Create ipv6 mdns only if we don't have ipv4 addresses
				if (addr instanceof Inet6Address && allAddresses.haveV4() ) continue;
				Log.d(TAG,"Bind to interface: " + addr + "\n");
				// If create throws IOException, listeners get onError and finally closes the
				// instances already created.
				JmDNS mdns = JmDNS.create(addr);
				mdns.addServiceListener(PRINTER_SVC_TYPE, this); 
				mdnsArray.add( mdns );
			}
			// Example: with maxIdleMillSec 10000 and nothing resolved, mLastHit is now plus 5000,
			// elapsed stays negative for 5 s, and the loop ends about 15 s after binding.
			final long initDelay = 500 * 10;
			mLastHit = System.currentTimeMillis() + initDelay;
			long elapsed = 0;
			try {
				while( mKeepSearching && elapsed < maxIdleMillSec) {
					Thread.sleep(500);
					elapsed = System.currentTimeMillis() - mLastHit;
				}
			} 
			catch (InterruptedException e) {}
			// Reached after an idle timeout, stop() or an interrupt; in each case listeners are
			// detached and then get onTimeout.
			for ( JmDNS mdns : mdnsArray ) mdns.removeServiceListener(PRINTER_SVC_TYPE , this);
			Log.d(TAG,"timeout");
			for( PrinterSearchListener listener: mListeners) {
				listener.onTimeout();
			}
		}
		catch (IOException e) {
			Log.d(TAG,"IO error");
			for( PrinterSearchListener listener: mListeners) {
				listener.onError("Network IO error. Is network on?");
			}
		}
		finally {
			// Clearing the flag lets start's wait loop return even after a failure.
			mKeepSearching = false;
			try { 
				for ( JmDNS mdns : mdnsArray ) mdns.close();
			} catch (IOException e) {}
			lock.release();
		}		
	}
	
	public boolean isSearching() {
		return mKeepSearching;
	}
	
	/**
	 * Blocks until the search ends, so stop must come from another thread.
	 */
	public void start( final Context ctx , final long maxIdleMillSec ) {
		Log.d(TAG,"start");
		mKeepSearching = true;
		new Thread(new Runnable() {
			public void run() {
				mdnsSearch( ctx,  maxIdleMillSec);
			}
		}).start();
		try {
			while( mKeepSearching ) {
				Thread.sleep(500);
			}
		} 
		catch (InterruptedException e) {}
	}
	public void stop() {
		mKeepSearching = false;		
	}
	@Override
	public void serviceAdded(ServiceEvent event) {
		Log.d(TAG,"serviceAdded "+ event.getName());
		// Requests resolution; the details are handled in serviceResolved.
		event.getDNS().getServiceInfo(PRINTER_SVC_TYPE,event.getName());
	}
	@Override
	public void serviceRemoved(ServiceEvent event) {
		// Only logged; onPrinterRemoved is not called.
		Log.d(TAG,"serviceRemoved "+ event.getName());
	}
	@Override
	public void serviceResolved(ServiceEvent event) {
		// Restarts the idle clock on every resolution, even one with no address.
		mLastHit = System.currentTimeMillis();
		ServiceInfo info = event.getInfo();
		String addresses[] = info.getHostAddresses();
		if ( addresses.length > 0  ) {
			int port = info.getPort();
			String makeNmodel = info.getPropertyString("ty");
			String    AttachedMakeModel = "";
			String product = info.getPropertyString("product");
			if ( product == null ) {
				product = info.getName();
			} else {
				// Drops the first and last characters: "(Model X)" becomes "Model X".
				if (product.length() > 0 && product.charAt(0) == '(' )
					product = product.substring(1, product.length() -1);
			}
			String pdl = info.getPropertyString("pdl");
			if ( makeNmodel == null ) makeNmodel = info.getName();
			
			String    UsbMM = info.getPropertyString("usb_DS_ID");
			if (UsbMM != null && !UsbMM.equals(""))
			{
				// For "MFG:X;MDL:Y;" the result is "X - Y"; any other form, such as one without
				// the final semicolon, leaves it empty.
				Pattern p = Pattern.compile("MFG:(.+);MDL:(.+);");
				Matcher m = p.matcher(UsbMM);
				if ( m.matches() ) {
					AttachedMakeModel = new String(m.group(1) + " - " + m.group(2));
				}
			}

			PrinterInfo printer = new PrinterInfo(
					info.getName(), 
					makeNmodel, 
					pdl, 
					addresses[0],
					port, 
					product, AttachedMakeModel);
			for(PrinterSearchListener listener : mListeners) {
				listener.onPrinterFound(printer);
			}
		}

	}
}
