/*
 * Holds the listener and error state shared by every request type. The cache hooks default to no
 * caching, and the abstract network and result steps are called in order by RequestManager.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

/**
 * 对请求接口的封装基类。该类不可直接new,子类从该类构造。
 * 通过{@link RequestManager}来进行请求的发送和处理。
 * */
public abstract class RequestBase {
	/**
	 * When this is null, handleRequestError reports nothing; RequestManager.removeHandler sets it
	 * to null through clearRuquestListener.
	 */
	OnRequestListener mListener;
	/**
	 * Filled in by doRequest on failure and passed unchanged to onRequestError.
	 */
	protected int mErrorCode;
	protected String mErrorString;
	
	public RequestBase(OnRequestListener l){
		mListener = l;
	}
	
	/**
	 * 清除该请求的监听器，之后不再回调
	 * */
	public void clearRuquestListener(){
		mListener = null;
	}
	
	public OnRequestListener getRuquestListener(){
		return mListener;
	}
	
	/**
	 * 尝试从缓存中读取数据, 如果子类支持缓存，则重写本地的方法进行缓存中数据的读取；
	 * 如果子类重写该方法，最好重写writeToCache()方法。
	 * @param cache 缓存对象，可以从其中获取缓存的数据
	 * @return 如果读取到数据，则返回true,否则返回false.
	 * */
	protected boolean tryGetDataFromCache(CacheManager cache){
		return false;
	}
	
	/**
	 * 向缓存中写入数据。需要自定义缓存写策略的子类需要重写本方法。
	 * @param cache 缓存，可以将数据写入缓存中
	 * */
	protected void writeToCache(CacheManager cache){}
	
	/**
	 * 从网络中发送请求，该方法会直接从网络进行请求
	 * @return 如果请求失败，返回false,否则返回true.
	 * */
	protected abstract boolean doRequest();
	
	/**
	 * 请求成功后调用，子类实现该方法处理返回的数据
	 * */
	protected abstract void handleResponse();
	
	/**
	 * 请求出错时的错误处理。比如不可用的错误码
	 * */
	protected void handleRequestError(){
		if(mListener != null)
			mListener.onRequestError(mErrorCode, mErrorString);
	}
	
	public interface OnRequestListener{
		/**
		 * 通过该接口，提供请求错误信息，一般是网络错误和远程服务器错误
		 * */
		public void onRequestError(int errorCode,String errorInfo);
	}
}
