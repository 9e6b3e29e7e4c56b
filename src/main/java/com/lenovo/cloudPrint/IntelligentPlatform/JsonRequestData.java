/*
 * The contract a JsonRequest relies on: the target URL, an optional request body, and parsing of
 * the reply.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import org.json.JSONObject;

public interface JsonRequestData {
	/**
	 * 根据接口文档，返回最终请求的URL
	 * */
	public String getRequestUrl();
	
	/**
	 * 接口文档规范中请求的json数据
	 * */
	public JSONObject generateRequestJsonObject();
	
	/**
	 * 解析response中返回的json数据
	 * */
	public boolean parseJsonObject(JSONObject json);
}
