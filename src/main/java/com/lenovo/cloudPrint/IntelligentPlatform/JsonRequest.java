/*
 * Performs one HTTP exchange for a JsonRequestData object, which supplies the URL and an optional
 * request JSON and receives the parsed response. doRequest sends a POST with a UTF-8 JSON body
 * when the request object is non-empty, and a GET otherwise. It then records the status or failure
 * in the inherited error fields, which RequestManager later reports.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends RequestBase {
	private JsonRequestData mRequestData;
	public static final int REQUEST_SUCCESS = 0;

    public JsonRequest(JsonRequestData requestData,OnRequestListener l){
		super(l);
		mRequestData = requestData;
	}

	@Override
	protected boolean doRequest() {
		boolean result = false;
		String reqUrl = mRequestData.getRequestUrl();
        JSONObject reqObject = mRequestData.generateRequestJsonObject();
        String reqJson = null;
        if(reqObject != null)
            reqJson = reqObject.toString();

		HttpUriRequest request = null;
		// Default message, overwritten by the exception text, the HTTP reason phrase or the JSON
		// error if one of those occurs later.
		mErrorString = "Can not create request.";//创建请求失败时的默认错误信息
		if(reqObject != null && reqJson != null && !reqJson.isEmpty()){
			//=========create POST  Request ===========
			HttpPost post = new HttpPost(reqUrl);
			try {
				StringEntity se = new StringEntity(reqJson, "UTF-8");
				post.setEntity(se);
                request = post;
			} catch (UnsupportedCharsetException e) {
                mErrorString = e.getLocalizedMessage();
				e.printStackTrace();
			}
		}else{
			//==== create GET  request ======
            request = new HttpGet(reqUrl);
		}

        // Error codes are -2 when no request could be built, -1 on an I/O failure, -3 when the
        // body is not valid JSON, and otherwise the HTTP status; for example, a 404 reply leaves
        // 404 with its reason phrase.
        if(request == null){
            mErrorCode = -2;
        }else{
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(request);
                mErrorCode = response.getStatusLine().getStatusCode();
                if(mErrorCode == 200){
                    String resp = EntityUtils.toString(response.getEntity());
                    if(parseResponse(resp)){
                        result = true;
                    }
                }else{
                    mErrorString = response.getStatusLine().getReasonPhrase();
                }

            } catch (IOException e) {
                mErrorCode = -1;
                mErrorString = e.getLocalizedMessage();
                e.printStackTrace();
            } finally {
                // A new client is made for each call, so its connection manager is shut down here
                // whether execution succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }
        }

		return result;
	}

    /*
     * 将返回的json字符串交给请求数据对象解析
    */
    private boolean parseResponse(String respJsonString){
        boolean result = false;
        try {
            JSONObject jobj = new JSONObject(respJsonString);
            if(mRequestData.parseJsonObject(jobj)){
                result = true;
            }
        } catch (JSONException e) {
            mErrorCode = -3;
            mErrorString = e.getLocalizedMessage();
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void handleResponse() {

    }
	
	protected String generateTestResponse()
	{
        String result = "";
		return result;
	}
}
