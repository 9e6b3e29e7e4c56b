/*
 * Runs each submitted request on an AsyncTask. The cache is tried first and the network only on a
 * miss. Then, on the UI thread, the request is dropped from the pending list and either its result
 * handler or its error reporter is called.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理接口请求。
 * */
public class RequestManager {
	/**
	 * Pending requests, guarded by this manager's lock because removeHandler scans the list while
	 * tasks finish.
	 */
	private List<RequestBase> mRequests = new ArrayList<RequestBase>();
	
	/**
	 * 提交一个新的请求，并在后台任务中执行。
	 * */
	public void sendRequest(RequestBase requester){
		if(requester != null)
		{
			synchronized(this){
				mRequests.add(requester);
			}
			
			new RequestTask().execute(requester);
		}
	}
	
	/**
	 * 删除请求的回调，使得与该回调关联的请求不再收到任何回调信息。
	 * @param rh 要删除的回调对象
	 * */
	public void removeHandler(RequestBase.OnRequestListener rh){
		RequestBase request;
		RequestBase.OnRequestListener handler;
		synchronized(this){
			for(int i=0; i<mRequests.size(); i++)
			{
				request = mRequests.get(i);
				handler = request.getRuquestListener();
				
				// Listeners are compared by identity, and every pending request that shares this
				// listener loses it.
				if(handler == rh){
					request.clearRuquestListener();
				}
			}
		}
	}
	
	
	class RequestTask extends AsyncTask<RequestBase, String, Boolean>
	{
		private RequestBase mRequest = null;
		
		@Override
		protected Boolean doInBackground(RequestBase... params) {
			mRequest = params[0];
			boolean result = false;
			CacheManager cache = CacheManager.instance();
			if(mRequest.tryGetDataFromCache(cache)){
				result = true;
			}else
			{
				result = mRequest.doRequest();
				// Only data fetched from the network is written back; a cache hit is not
				// rewritten.
				if(result)
					mRequest.writeToCache(cache);
			}			
			
			return result;
		}		
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			synchronized(RequestManager.this){
				mRequests.remove(mRequest);
			}
			
			if(result){
				mRequest.handleResponse();
			}
			else{
				mRequest.handleRequestError();
			}
		}
	}
}
