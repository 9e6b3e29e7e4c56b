/*
 * Runs printer discovery in the background and broadcasts the found devices within this app.
 * onCreate wires the LAN, WAN and EG sources to the service as listener, and after 3 s it starts a
 * round that repeats every 10 minutes. Each round clears mDevInfos, starts every source and arms a
 * 50 s timeout. The list goes out as NOTIFY_REFRESH on each addition while mTimelyNotify is set,
 * on ACTION_REQUEST, or when the timeout sees the default printer's presence change. Wi-Fi
 * printers from the PrintDevice callbacks are kept apart in mBeans.
 */
package com.lenovo.cloudPrint.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lenovo.cloudPrint.DeviceDiscoveryListener;
import com.lenovo.cloudPrint.EGDeviceDiscovery;
import com.lenovo.cloudPrint.LanDeviceDiscovery;
import com.lenovo.cloudPrint.LeDevInfo;
import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.WanDeviceDiscovery;
import com.lenovo.cloudPrint.util.PrintBean;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.PrintDevice;
import com.lenovo.cloudPrint.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PrintWorksService extends Service implements
        DeviceDiscoveryListener, PrintDevice {

    public static final String TAG = "PrintWorksService";

    /**
     * Received by this service: it rereads the stored default device and starts a round at once.
     */
    public static final String NOTIFY_DEFDEV_CHANGE = "lenovo.printworks.defdev_change";
    public static final String NOTIFY_DEFDEV_STATE_CHANGE = "lenovo.printworks.defdev_state_cg";
    public static final String NOTIFY_REFRESH = "lenovo.printworks.notify_refresh";

    /**
     * Asks for the current list to be broadcast without starting a round.
     */
    public static final String ACTION_REQUEST = "lenovo.printworks.action_request";
    public static final String ACTION_REFRESH = "lenovo.printworks.action_refresh";

    public static final String DATA_EXTRA = "works_up_data";

    /**
     * Codes for mMainHandler; code 5, which empties the device list, has no named constant.
     */
    public static final int RELOAD_PRINTER_LIST = 1;
    public static final int LOAD_PRINTER_TIMEOUT = 2 ;
    public static final int REFRESH_ACTION = 3;

    public static final int REFRESH_WIFI = 4;

    /**
     * 50,000 ms a round runs before LOAD_PRINTER_TIMEOUT judges whether the default printer was
     * found.
     */
    public static final int LOAD_PRINTER_TOTALTIME = 50000;
    /**
     * 600,000 ms, i.e. 10 minutes between automatic rounds.
     */
    public static final int UPDATE_WAIT_TIME = 1000*60*10;

    private final boolean DBG = true ;
    public static final int DEBUG_LEV = 2 ;

    /**
     * Static and public, so code outside this instance can reach it; onCreate replaces it and
     * onDestroy clears it. Broadcasting casts it to ArrayList, which holds while it is the
     * ArrayList made in onCreate.
     */
    public static List<LeDevInfo> mDevInfos ;
    /**
     * Wi-Fi printers added through addDevice; no round clears it, so entries accumulate while the
     * service lives.
     */
    private List<PrintBean>mBeans;

    LanDeviceDiscovery mLanDevDiscovery ;
    WanDeviceDiscovery mWanDevDiscovery ;
    EGDeviceDiscovery mEgDeviceDiscovery ;

    /**
     * Reference for onCompareDeviceName and onComparePrinterName; both return false while it is
     * null.
     */
    private LeDevInfo mDefDev ;
    private boolean mDefaultDevCurState; // if have default device in network . the state is true
    /**
     * Presence at the last reported change; because it starts false, a first round that finds the
     * default printer counts as a change.
     */
    private boolean mDefaultDevLastState;
    /**
     * While true, each added device triggers an immediate list broadcast; forced rounds and
     * empty-list requests set it, and a presence-change broadcast clears it.
     */
    private boolean mTimelyNotify ;
    private Context mContext;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(DBG || DEBUG_LEV <= 3)Log.i(TAG, "LePrint Service on start command ...");
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this ;
        Log.i("info","LePrint Service On Create ...");
        mDevInfos = new ArrayList<LeDevInfo>();
        mBeans=new ArrayList<PrintBean>();
        mLanDevDiscovery = new LanDeviceDiscovery(this);
        mLanDevDiscovery.registerDeviceDiscoveryListener(this);
        mWanDevDiscovery = new WanDeviceDiscovery(this);
        mWanDevDiscovery.registerDeviceDiscoveryListener(this);
        mEgDeviceDiscovery = new EGDeviceDiscovery(this);
        // The EG source also gets the service as PrintDevice, so it can call the bean and
        // existence checks below.
        mEgDeviceDiscovery.registerDiscoveryListener(this);
        mEgDeviceDiscovery.registerPrintDisc(this);
 
        // Read here and again when the default device changes.
        mDefDev = PrintConfigUtils.getDefaultDevice(this);
        mDefaultDevLastState = false ;

        /* Send the reload default printer message to start the find device . */
        /*delay 3's*/
        mMainHandler.sendEmptyMessageDelayed(RELOAD_PRINTER_LIST, 3*1000);

        /* Register the broadcast receiver */
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH);
        filter.addAction(ACTION_REQUEST);

        // Raw action strings: the Wi-Fi list request, and the list-clearing request that is
        // handled as message 5.
        filter.addAction("com.wifi.print.list");

        filter.addAction("com.lenovo.cloudPrint.swich");
        filter.addAction(NOTIFY_DEFDEV_CHANGE);
        registerReceiver(mActionRefresh, filter);
    }

    @Override
    public void onDestroy() {
        // Drops pending reload and timeout messages so no round starts or reports after teardown.
        mMainHandler.removeMessages(RELOAD_PRINTER_LIST);
        mMainHandler.removeMessages(LOAD_PRINTER_TIMEOUT);
        stopLoadPrinter();
        unregisterReceiver(mActionRefresh);
        mWanDevDiscovery.unRegisterListener();
        mDevInfos.clear();
        Log.i("info","onDestroy===service==");
        super.onDestroy();
    }

    private void onNotifyPrinterList ()
    {
        // An empty list sends nothing; it sets mTimelyNotify instead so the next device added is
        // broadcast at once.
        if(mDevInfos.size() == 0){
            mTimelyNotify = true;
        }else {
            Intent broadIntent = new Intent();

            broadIntent.putParcelableArrayListExtra(DATA_EXTRA, mDevInfos.size()>0 ? (ArrayList<LeDevInfo>)mDevInfos : null);
            broadIntent.setAction(NOTIFY_REFRESH);
            broadIntent.setPackage(getPackageName());
            sendBroadcast(broadIntent);
            Log.i("start","start====666");
        }
    }

    private void onNotWifiPrinter(){
        // Unlike the device list, an empty bean list sends nothing and sets no flag.
        if(mBeans.size()!=0) {
            Log.i("info","com.wifi.print===========");
            Intent broadIntent = new Intent();
            broadIntent.putParcelableArrayListExtra("wifi_printer",mBeans .size()>0 ? (ArrayList<PrintBean>)mBeans : null);
            broadIntent.setAction("com.wifi.printerlist");
            broadIntent.setPackage(getPackageName());
            sendBroadcast(broadIntent);
        }
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it runs on the
     * looper of the thread that creates the service, the main thread.
     */
    private Handler mMainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case RELOAD_PRINTER_LIST:{
                    if(DBG || DEBUG_LEV <= 3)Log.i(TAG, "recv reload message , will reload printer list...");
                    startLoadPrinter();
                    Log.i("info", "startLoadPrinter============");
                    // Removing first leaves exactly one pending reload even when another was
                    // posted, so rounds recur every UPDATE_WAIT_TIME.
                    mMainHandler.removeMessages(RELOAD_PRINTER_LIST);
                    mMainHandler.sendEmptyMessageDelayed(RELOAD_PRINTER_LIST, UPDATE_WAIT_TIME);
                }break;
                case LOAD_PRINTER_TIMEOUT:{
                    // Only a change between timeouts is reported: with last=false and this round
                    // having found the default, it stores true and sends the state broadcast and
                    // the list; a next round that finds it again sends nothing.
                    if(mDefaultDevCurState != mDefaultDevLastState ){

                        mDefaultDevLastState = mDefaultDevCurState ;
                        PrintConfigUtils.setFoundDefaultDevice(PrintWorksService.this, mDefaultDevCurState);

                        Intent intent = new Intent();
                        intent.setAction(NOTIFY_DEFDEV_STATE_CHANGE);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        onNotifyPrinterList();

                        // The list was just sent, so single-device broadcasts stop until the flag
                        // is set again.
                        mTimelyNotify = false;
                        Log.i("info", "mMainHandler==222===");
                    }
                    Log.i("info", "mMainHandler==333===");
                }break;
                case REFRESH_ACTION :{

                    // Stopping and removing the old timeout leaves only the forced round's own 50
                    // s timeout pending; the 10-minute reload schedule is untouched.
                    stopLoadPrinter();
                    mMainHandler.removeMessages(LOAD_PRINTER_TIMEOUT);
                    forceStartLoadPrinter();
                    Log.i("info", "forceStartLoadPrinter============");
                }break;

                case REFRESH_WIFI:{
                    Log.i("info", "com.wifi.print====11111=======");
                    onNotWifiPrinter();
                }break;
                case 5:
                {
                    // Empties the list without stopping discovery, so sources still running can
                    // refill it.
                    clearDev();
                    break ;
                }
                default:{
                }break;
            }
        }
    };

    private void startLoadPrinter ()
    {
        // Per-round state is reset so mDefaultDevCurState reflects only devices found in this
        // round.
        mDefaultDevCurState = false ;
        mDevInfos.clear();
        mLanDevDiscovery.startDiscovery();
        mWanDevDiscovery.startDiscovery();
        mEgDeviceDiscovery.startSearchPrint();
        if(Build.VERSION.SDK_INT > 11)
        {
            mEgDeviceDiscovery.usbPrint();
            Log.i("start","start====");
        }
        mMainHandler.sendEmptyMessageDelayed(LOAD_PRINTER_TIMEOUT, LOAD_PRINTER_TOTALTIME);

        Log.i("dw", "startLoadPrinter2222");
    }

    /**
     * Like startLoadPrinter, but asks the WAN source for a forced search and sets mTimelyNotify,
     * so devices are broadcast as they arrive.
     */
    public void forceStartLoadPrinter ()
    {
        mDefaultDevCurState = false ;
        mDevInfos.clear();
        mLanDevDiscovery.startDiscovery();
        mWanDevDiscovery.forceStartDiscovery();
        mEgDeviceDiscovery.startSearchPrint();
        if(Build.VERSION.SDK_INT > 11)
        {
            Log.i("start", "start====111");
            mEgDeviceDiscovery.usbPrint();
        }
        mMainHandler.sendEmptyMessageDelayed(LOAD_PRINTER_TIMEOUT , LOAD_PRINTER_TOTALTIME);
        mTimelyNotify = true ;

        Log.i("dw", "forceStartLoadPrinter111");
    }

    public void stopLoadPrinter()
    {
        mLanDevDiscovery.stopDiscovery();
        mWanDevDiscovery.stopDiscovery();
        mEgDeviceDiscovery.stopSearcher();
    }

    private BroadcastReceiver mActionRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread; every action except ACTION_REQUEST is handed to
            // mMainHandler as a message.
            if(ACTION_REFRESH.equals(intent.getAction()))
            {
                mMainHandler.sendEmptyMessage(REFRESH_ACTION);
                Log.i("info", "mActionRefresh====");
            }else if(ACTION_REQUEST.equals(intent.getAction())){
                if(DBG || DEBUG_LEV <= 3)Log.i(TAG, "recv the request action, will send the printer list...");
                PrintWorksService.this.onNotifyPrinterList();
            }else if(NOTIFY_DEFDEV_CHANGE.equals(intent.getAction())){
                // Rereads the default and replaces the pending 10-minute reload with an immediate
                // one; that round reschedules the next.
                mDefDev = PrintConfigUtils.getDefaultDevice(PrintWorksService.this);
                mMainHandler.removeMessages(RELOAD_PRINTER_LIST);
                mMainHandler.sendEmptyMessage(RELOAD_PRINTER_LIST);
            }else if("com.wifi.print.list".equals(intent.getAction())){
                Log.i("info","com.wifi.print=======2222====");
                mMainHandler.sendEmptyMessage(REFRESH_WIFI);
            }else if("com.lenovo.cloudPrint.swich".equals(intent.getAction())){
                mMainHandler.sendEmptyMessage(5);
            }
        }
    };

    @Override
    public void onDeviceDiscovery(LeDevInfo dev) {
        // Synchronised on the service so reports arriving together add and broadcast one at a
        // time.
        synchronized (this) {

            if (dev.isDefaultPrinter()) {
                // If default printer is exist in network. update the current state to true .
                mDefaultDevCurState = true;
            }

            Log.i("info","dev="+dev.getDeviceName());
            // A device named as the kkb string resource is kept whatever the network; any other is
            // kept only when getCurrentNetType is not -1. Neither branch rejects a name already in
            // the list.
            if(dev.getDeviceName().equals(mContext.getResources().getString(R.string.kkb))){
                mDevInfos.add(dev);
                if (mTimelyNotify) {
                    onNotifyPrinterList();
                }
                if (DBG)
                    Log.i("Tao", "add device : " + dev.toString());
            }else if(Utils.getCurrentNetType(this)!=-1){

                mDevInfos.add(dev);

                if (mTimelyNotify) {
                    onNotifyPrinterList();
                }

                if(DBG)Log.i("Tao","add device : "+dev.toString());
            }
        }
    }

    @Override
    public void onDeviceDisappear(LeDevInfo dev) {
        /* Remove the device . But we don't have to do this.*/
    }

    @Override
    public boolean onCompareDeviceName(String devStr) {
        // False when no default device is stored; otherwise an exact, case-sensitive name match.
        if(mDefDev != null){
            if(devStr.equals(mDefDev.getDeviceName())){
                return true ;
            }
        }
        return false;
    }

    @Override
    public boolean onComparePrinterName(String printerName) {
        if(mDefDev != null){
            // Compares with the first printer of the default device, so that device must list at
            // least one printer or get(0) throws.
            if(printerName.equals(mDefDev.getPrinterList().get(0))){
                return true;
            }
        }
        return false ;
    }

    @Override
    public boolean checkDeviceExist(String dev) {

        for(LeDevInfo info:mDevInfos){
            if(info.getDeviceName().equals(dev)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void addDevice(PrintBean bean) {
        mBeans .add(bean);
    }

    @Override
    public boolean checkIsAdd(String printIp) {
        for(PrintBean bean:mBeans){
            if(bean.getPrintIp().equals(printIp))
            {
                return true;
            }
        }
        return false;
    }

    private void clearDev()
    {
        if(mDevInfos != null)
        {
            mDevInfos.clear();
        }
    }
}
