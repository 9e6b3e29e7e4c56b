/*
 * Lazily created singleton. Its synchronized method parses and starts one option at a time, and
 * because the download's P2P call blocks, requests from different dispatcher threads run one after
 * another.
 */
package com.lenovo.cup.service.request;

public class CupRequestManager {
	
	
	private static CupRequestManager instance = null;
	
	public synchronized static CupRequestManager getInstance(){
		if(instance == null){
			instance = new CupRequestManager();
		}
		return instance;
	}
	/**
	 * 解析请求并启动任务
	 * @param jsonbody
	 * @param option_instance
	 */
	public synchronized void UploadDownloadOption(String jsonbody , ICupOptionInterface option_instance){
		if(option_instance != null){
			option_instance.parseJsonData(jsonbody);
			option_instance.start();
		}
	}

	
}
