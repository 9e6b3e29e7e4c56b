/*
 * Sends queued CRM log entries to the server, at most one per start. Each start spawns a worker
 * thread that, when a network is reported, takes the head entry from the CrmLogsSubmitMgr
 * singleton and executes its prepared HTTP request. It then parses the reply as JSON and removes
 * the entry only when the result reports success. The shared lock serialises overlapping starts,
 * so a second thread peeks only after the first has finished and possibly removed its entry.
 */
package com.lenovo.cloudPrint.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.cloudPrint.crm.CrmBaseLog;
import com.lenovo.cloudPrint.crm.CrmLogsSubmitMgr;
import com.lenovo.cloudPrint.crm.CrmRequestResultDataBean;
import com.lenovo.cloudPrint.crm.VisitDataService;
import com.lenovo.cloudPrint.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CrmService extends Service {

    private Object   lock = new Object();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation calls onStart, which is where the submission begins.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        CrmBaseLog.CrmGlobalLog.I("On Crm Service start ===>");
        new Thread() {
            @Override
            public void run() {

                // A result of -1 skips the whole submission and leaves the queue as it was.
                if(Utils.getCurrentNetType(CrmService.this) == -1) {
                    CrmBaseLog.CrmGlobalLog.E("Networks none . service will close ...");
                    return ;
                }
                synchronized (lock){
                    CrmBaseLog.CrmGlobalLog.I("Will start submit log !");

                    // Peeked, not taken: an entry leaves the queue only after a successful reply,
                    // so after any failure it stays queued for a later start.
                    CrmBaseLog log = CrmLogsSubmitMgr.getInstance().PeekCrmLog();
                    if(log != null){

                        HttpUriRequest httpRquest = log.getHttpRequest();

                        HttpClient httpClient = new DefaultHttpClient();
                        try {
                            httpClient.getParams().setParameter(
                                    HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
                            httpClient.getParams().setParameter(
                                    HttpConnectionParams.SO_TIMEOUT, 20000);

                            HttpResponse httpResponse = httpClient.execute(httpRquest);
                            String retSrc = EntityUtils.toString(httpResponse.getEntity(),
                                    "UTF-8");

                            CrmBaseLog.CrmGlobalLog.I("Http Result : " + retSrc);
                            CrmRequestResultDataBean crmResultBean;

                            JSONObject result = new JSONObject(retSrc);
                            crmResultBean = VisitDataService.handleResult(result);

                            CrmBaseLog.CrmGlobalLog.I("Parse Http Result : "+crmResultBean.getSuccess()+"  Msg : "+crmResultBean.getMessage());
                            if(crmResultBean.getSuccess()){
                                CrmLogsSubmitMgr.getInstance().RemoveCrmLog(log);
                            }

                        } catch(Exception e) {
                            // Errors from sending, reading the body or parsing the JSON all land
                            // here and leave the entry queued.
                            CrmBaseLog.CrmGlobalLog.E("Crm Service http request failed ! ErrMsg : "+e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // Releases this per-request client's connections whether the request
                            // succeeded or failed.
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                    CrmBaseLog.CrmGlobalLog.I("Will finish submit log !");
                }

                // Stopping after one entry keeps each start to a single submission.
                CrmService.this.stopSelf();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CrmBaseLog.CrmGlobalLog.I("On Crm Service destory <===");
    }
}
