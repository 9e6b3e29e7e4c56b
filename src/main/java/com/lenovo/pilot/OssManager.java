/*
 * Client for a remote object-storage service over HTTP. It logs in to get a session token, then
 * builds URLs for objects, buckets, metadata, links, thumbnails and upload progress, and sends
 * GET, PUT, POST and DELETE requests through HttpHelper. Most public methods turn a bucket and
 * key, or a full object URL plus an optional query, into a URL and pass it with the current
 * session to a worker method. Each authorized worker sends once; on a 401 it renews the session
 * with the stored developer and connector values and resends once; on a 301 or 302 it resends once
 * to the Location header; then it requires a success status. The base URLs are static and shared
 * by all instances, while the session, connector and developer values belong to each instance and
 * are set by a login call, which must come first.
 */
package com.lenovo.pilot;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.pilot.HttpHelper.RequestAndResponse;

/**
 * Each instance holds the state of one login. The session field is read and written under the
 * instance lock, so a renewal made during one request is used by the next request on any thread.
 */
public class OssManager {
	private static final String TAG = "OSSManager";
	/**
	 * Message of the IOException thrown when HttpHelper returns no response at all. A bad status
	 * is thrown instead as the decimal text of its code, e.g. "404", so callers can tell a
	 * transport failure from a server reply.
	 */
	private static final String NET_ERROR = "-1";
	/**
	 * Production endpoints. These fields are static and not final: setBaseUrl and setTestEnv
	 * overwrite them for every instance in the process. Requests read them when the URL is built,
	 * so a change affects later calls but not URLs a caller already holds.
	 */
	private static String URL_BASE = "https://storage.example" + "/v2";
    private static String CONNECTOR_URL = "https://connect.example" + "/v1/app/connector";
	private static String SESSION_URL = "https://connect.example" + "/v1/app/session";
	
	/**
	 * Debug endpoints, copied into the three active fields by setTestEnv.
	 */
	private static String URL_BASE_DEBUG = "https://storage-test.example" + "/v2";
    private static String CONNECTOR_URL_DEBUG = "https://connect-test.example" + "/v1/app/connector";
	private static String SESSION_URL_DEBUG = "https://connect-test.example" + "/v1/app/session";
	
	/**
	 * Connector id from the login reply. getSession sends it when a request gets a 401. It is null
	 * until a login succeeds.
	 */
	private String connectorId = null;
	/**
	 * Current session token, sent as the authorization header. It is written by login and by every
	 * 401 renewal, always inside synchronized(this), and read through getAuthorization.
	 */
	private String sessionId = null;	//sessionname
	/**
	 * Developer id and key. Login stores them before its request is sent, so a failed login still
	 * replaces them. Every session renewal reuses them.
	 */
	private String developerKid = null;
	private String developerKey = null;

	/**
	 * Both session endpoints come from connectorUrl, and the storage base gets "/v2" appended. For
	 * example, a baseUrl of "B" gives URL_BASE "B/v2" and object URLs of the form
	 * "B/v2/object/b/k".
	 */
	public static void setBaseUrl(String baseUrl, String connectorUrl){
		URL_BASE = baseUrl + "/v2";
		CONNECTOR_URL = connectorUrl + "/v1/app/connector";
		SESSION_URL = connectorUrl + "/v1/app/session";
	}

	/**
	 * Only passes the flag to HttpHelper's static state. Its effect is decided there.
	 */
	public static void setDeviceType(boolean isS760){
		HttpHelper.setDeviceS760(isS760);
	}

    /**
     * Joins the parts without encoding, so bucketName and keyName must already be URL-safe. With
     * URL_BASE "B/v2", bucket "b" and key "k" give "B/v2/object/b/k". The metadata, link, thumb
     * and progress workers rely on this shape, because each inserts its own segment after the
     * first "/object".
     */
    public static String buildUrl(String bucketName, String keyName) {
        return URL_BASE + "/" + "object" + "/" + bucketName + "/" + keyName;
    }
    
    /**
     * Object endpoint without bucket or key. setThumbnailOrientation uses it.
     */
    public static String buildUrl() {
        return URL_BASE + "/" + "object"; 
    }
	
	/**
	 * Switches all three endpoints to the debug set for every instance. A later setBaseUrl call
	 * overrides it.
	 */
	public static void setTestEnv(){
		URL_BASE = URL_BASE_DEBUG;
		CONNECTOR_URL = CONNECTOR_URL_DEBUG;
		SESSION_URL = SESSION_URL_DEBUG;
		
	}

	//build session for the user
    public int loginByNormal(String userName, String passWord, String kid, String key, String appId, String spec,
    		String workspace) throws IOException{
		// Delegates to pilotByNormal. It returns 0 on success; every failure surfaces as an
		// IOException.
		return pilotByNormal(userName, passWord, kid, key, appId, spec, workspace);
	}
    
    //build session for the user
    public int logintByLenovoId(String realm, String lenovoST, String kid, String key, String appId, String spec,
    		String workspace) throws IOException{
		// Delegates to pilotByLenovoId with the same return and failure rules as loginByNormal.
		return pilotByLenovoId(realm, lenovoST, kid, key, appId, spec, workspace);
	}
    
	//create an object
	/**
	 * createObject call is to call proxy to create an object on cos server
	 * 
	 * @param bucketName the bucket that the object is in
	 * @param keyName the name of the object
	 * @param obj is a data of CallbackData, it may contain extended header and query data
	 * @return A HashMap type will be return by this call, it holds the fields of the server reply
	 * @throws IOException
	 */
	public Map<String, String> createObject(String bucketName, String keyName, Object obj) throws IOException{
		String url = null;
		// The session is read once, before the request. If createObj renews it after a 401, the
		// new token is stored for later calls.
		String token = getAuthorization();
		
		// With no key, the POST goes to the bucket URL itself. With a key, the name is
		// form-encoded into the object_key query, so "a b/c" becomes "a+b%2Fc".
		if(keyName == null)
		url = URL_BASE + "/" + "bucket" + "/" + bucketName;
		else{
			String encodedata = URLEncoder.encode(keyName,"utf-8");
			url = URL_BASE + "/" + "bucket" + "/" + bucketName + "?object_key=" + encodedata;
		}
		// createObj does not rewrite the path, so this bucket-based URL is sent unchanged.
		return createObj(url, token, obj);
	}
	
	//get object
	/**
	 * readObject call is to call proxy to get all the data of an object from cos server
	 * 
	 * @param bucketName the bucket that the object belongs to
	 * @param keyName the name of the object
	 * @param output the OutputStream of which is intended to write the data stream
	 * @param size the total size of the object/file, it is used for check that whether all the data is get back
	 * @param queryParam optional query parameters appended to the url
	 * @param listener the OssManagerListener interface handler, which is to callback the onProgress event to the UI
	 * @param userdata is the data which come from this client side
	 * @throws IOException
	 */
	public void readObject(String bucketName, String keyName, OutputStream output, long size, Map<String, String> queryParam, OssManagerListener listener, Object userdata) throws IOException{
		// Resolves the object URL and streams the whole object into output. output is neither
		// flushed nor closed here; the caller owns it.
		String token = getAuthorization();
		String url = null;
		// A null map and an empty map both give a URL without '?'. paramToString returns null for
		// an empty map and would throw NullPointerException on a null one.
		if(queryParam == null)
			url = buildUrl(bucketName, keyName);
        else if(queryParam.isEmpty())
            url = buildUrl(bucketName, keyName);
        else {
            String queryString = paramToString(queryParam);
            url = buildUrl(bucketName, keyName) + "?" + queryString;
        }
		// size is checked by writeStreamToOutput: fewer bytes than size throws, and a negative
		// size skips the check.
		getObject(url, token, output, size, listener, userdata);
	}
	
	/**
	 * Same as the bucket and key form, but takes a full object URL. The query is added after an
	 * unconditional '?', so objectUrl is expected to carry no query of its own.
	 */
	public void readObject(String objectUrl, OutputStream output, long size, Map<String, String> queryParam, OssManagerListener listener, Object userdata) throws IOException{
		String token = getAuthorization();
		String url = null;
		if(queryParam == null)
			url = objectUrl;
        else if(queryParam.isEmpty())
            url = objectUrl;
        else {
            String queryString = paramToString(queryParam);
            url = objectUrl + "?" + queryString;
        }
		getObject(url, token, output, size, listener, userdata);
	}
    
	/**
	 * writeObject call is to call proxy to put object(original file) to cos server
	 * 
	 * @param bucketName the bucket that the object belongs to
	 * @param keyName the name of the object
	 * @param contentType which indicates the content type of the object
	 * @param input the InputStream of which is intended to read
	 * @param size the total size of the object/file
	 * @param listener the OssManagerListener interface handler, which is to callback the onProgress event to the UI
	 * @param userdata is passed along with the listener
	 * @param obj is a data of CallbackData, it may contain extended header and query data
	 * @throws IOException
	 */
	public void writeObject(String bucketName, String keyName, String contentType, InputStream input, long size, OssManagerListener listener, Object userdata, Object obj) throws IOException{
		// When obj is non-null it must be a CallbackData, or the cast throws ClassCastException.
		// Its getData map supplies the query string, and putObject later reads its header data for
		// range and part number.
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = buildUrl(bucketName, keyName);
		}else{
			// getData must return a non-null map here, because paramToString iterates it. An empty
			// map yields null and so no query.
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = buildUrl(bucketName, keyName) + "?" + callbackStr;
			else
				url = buildUrl(bucketName, keyName);
		}
		// input must support mark and reset, because putObject rewinds it to send the body again
		// after a 401 or a redirect.
		putObject(url, contentType, token, input, size, listener, userdata, obj);
	}
	
	/**
	 * URL-based form of writeObject. It follows the same query and callback rules, with objectUrl
	 * in place of the built URL.
	 */
	public void writeObject(String objectUrl, String contentType, InputStream input, long size, OssManagerListener listener, Object userdata, Object obj) throws IOException{
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = objectUrl;
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = objectUrl + "?" + callbackStr;
			else
				url = objectUrl;
		}
		putObject(url, contentType, token, input, size, listener, userdata, obj);
	}
	
	/**
	 * writeObjectByChunk call is to call proxy to put one chunk of an object(original file) to cos server
	 * 
	 * @param bucketName the bucket that the object is in
	 * @param keyName the name of the object
	 * @param contentType the content type of the object
	 * @param input the InputStream of which is intended to read 
	 * @param size the size of the current chunk
	 * @param offset the offset of the current chunk
	 * @param listener the OssManagerListener interface handler, which is to callback the onProgress event to the UI
	 * @param userdata is passed along with the listener
	 * @param obj is a data of CallbackData, it contains the partnumber etc of the current chunk
	 * @throws IOException
	 */
	public void writeObjectByChunk(String bucketName, String keyName, String contentType, InputStream input, long size, long offset, OssManagerListener listener, Object userdata, Object obj) throws IOException{
		// URL resolution matches writeObject. The chunk's range and part number are not put in the
		// URL; putObjectByChunk sends them as headers.
		String token = getAuthorization();
		String url = null;
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		if(cbdata == null){
			url = buildUrl(bucketName, keyName);
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = buildUrl(bucketName, keyName) + "?" + callbackStr;
			else
				url = buildUrl(bucketName, keyName);
		}
		
		// offset and size give the inclusive byte range of this chunk. For example, offset 0 and
		// size 1048576 give "0-1048575".
		putObjectByChunk(url, contentType, token, input, size, offset, listener, userdata, obj);
	}
	
	/**
	 * URL-based form of writeObjectByChunk. The same rules hold: obj is cast to CallbackData, and
	 * its data becomes the query.
	 */
	public void writeObjectByChunk(String objectUrl, String contentType, InputStream input, long size, long offset, OssManagerListener listener, Object userdata, Object obj) throws IOException{
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = objectUrl;
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = objectUrl + "?" + callbackStr;
			else
				url = objectUrl;
		}
		
		putObjectByChunk(url, contentType, token, input, size, offset, listener, userdata, obj);
	}
		
	/**
	 * commitObjectByChunk call is to call proxy to commit the uploaded parts of a multiple part object
	 * 
	 * @param bucketName the bucket that the object is in
	 * @param keyName the name of the object
	 * @param contentType the content type of the object
	 * @param obj is a data of CallbackData, it contains the partnumber etc of the current chunk
	 * @throws IOException
	 */
	public void commitObjectByChunk(String bucketName, String keyName, String contentType, Object obj) throws IOException{
		// Finishes a chunked upload. After the parts are sent with writeObjectByChunk, this sends
		// a PUT with no body and a commit header. obj is required, because commitObject throws
		// when it is null.
		String token = getAuthorization();
		String url = null;
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		if(cbdata == null){
			url = buildUrl(bucketName, keyName);
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = buildUrl(bucketName, keyName) + "?" + callbackStr;
			else
				url = buildUrl(bucketName, keyName);
		}
		commitObject(url, contentType, token, obj);
	}
	
	/**
	 * URL-based form of commitObjectByChunk, with the same requirement on obj.
	 */
	public void commitObjectByChunk(String objectUrl, String contentType, Object obj) throws IOException{
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = objectUrl;
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = objectUrl + "?" + callbackStr;
			else
				url = objectUrl;
		}
		
		commitObject(url, contentType, token, obj);
	}
	
	/**
	 * readObjectByChunk call is to call proxy to get part data of an object from cos server
	 * 
	 * @param bucketName the bucket that the object belongs to
	 * @param keyName the name of the object
	 * @param output the OutputStream of which is intended to writing data stream
	 * @param offset the offset of the chunk to read
	 * @param size the total size of the chunk data, it is used for checking that whether all the data is get back
	 * @param queryParam optional query parameters appended to the url
	 * @param listener the OssManagerListener interface handler, which is to callback the onProgress event to the UI
	 * @param userdata is the data which come from this client side
	 * @throws IOException
	 */
	public void readObjectByChunk(String bucketName, String keyName, OutputStream output, long offset, long size, Map<String, String> queryParam, OssManagerListener listener, Object userdata) throws IOException{
		// The parameters come as offset, then size, unlike readObject. getObjectByChunk turns them
		// into an inclusive range header.
		String token = getAuthorization();
		
		String url = null;
		if(queryParam == null)
			url = buildUrl(bucketName, keyName);
		else if(queryParam.isEmpty())
			url = buildUrl(bucketName, keyName);
		else {
            String queryString = paramToString(queryParam);
            url = buildUrl(bucketName, keyName) + "?" + queryString;
        }
		
		getObjectByChunk(url, token, output, offset, size, listener, userdata);
	}
	
	/**
	 * URL-based form of readObjectByChunk. A null or empty queryParam leaves objectUrl unchanged.
	 */
	public void readObjectByChunk(String objectUrl, OutputStream output, long offset, long size, Map<String, String> queryParam, OssManagerListener listener, Object userdata) throws IOException{
		String token = getAuthorization();
		
		String url = null;
		if(queryParam == null)
			url = objectUrl;
		else if(queryParam.isEmpty())
			url = objectUrl;
		else {
            String queryString = paramToString(queryParam);
            url = objectUrl + "?" + queryString;
        }
		getObjectByChunk(url, token, output, offset, size, listener, userdata);
	}
	
	/**
	 * deleteObject call is to call proxy to delete an object on cos server
	 * 
	 * @param objectUrl the url of the object
	 * @param obj is a data of CallbackData, it may contain extended header and query data
	 * @return the _id from the server reply
	 * @throws IOException
	 */
	public String deleteObject(String objectUrl, Object obj) throws IOException{
		// Returns the "_id" field of the reply. It returns null when the reply is not JSON or
		// lacks that field; HTTP failures throw instead.
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = objectUrl;
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = objectUrl + "?" + callbackStr;
			else
				url = objectUrl;
		}
		// delObject does not request objectUrl itself: it inserts "/metadata" after "/object", so
		// the URL must contain "/object".
		return delObject(url, token, obj);
	}
	
	/**
	 * Bucket and key form. buildUrl always produces the "/object" segment that delObject needs.
	 */
	public String deleteObject(String bucketName, String keyName, Object obj) throws IOException{
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = buildUrl(bucketName, keyName);
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = buildUrl(bucketName, keyName) + "?" + callbackStr;
			else
				url = buildUrl(bucketName, keyName);
		}
		return delObject(url, token, obj);
	}
	
	//create object shared link.
	/**
	 * createObjectPublicLink call is to call proxy to generate public link for an object on cos server
	 * 
	 * @param objectUrl the url of the object
	 * @param queryParam is not used by this call
	 * @param obj is a data of CallbackData
	 * @return the link_url from the server reply
	 * @throws IOException
	 */
	public String createObjectPublicLink(String objectUrl, Map<String, String> queryParam, Object obj) throws IOException{
		// Returns the reply's link_url field, or null if that field is missing or the body is not
		// JSON.
		String token = getAuthorization();
		//query parameters are not applied to the link request
		if(queryParam == null){
		}else if(queryParam.isEmpty()){
		}else {
        }
		return makeObjectPublicLink(objectUrl, token, obj);
	}
	
	/**
	 * Unlike the URL overload, this form does append queryParam. makeObjectPublicLink then inserts
	 * "/link" after "/object", and the query stays at the end.
	 */
	public String createObjectPublicLink(String bucketName, String keyName, Map<String, String> queryParam, Object obj) throws IOException{
		String token = getAuthorization();
		String url = null;
		if(queryParam == null){
			url = buildUrl(bucketName, keyName);
		}else if(queryParam.isEmpty()){
			url = buildUrl(bucketName, keyName);
		}else {
            String queryString = paramToString(queryParam);
            url = buildUrl(bucketName, keyName) + "?" + queryString;
        }
		return makeObjectPublicLink(url, token, obj);
	}
	
	//delete object public link
	public String deleteObjectPublicLink(String objectUrl, Object obj) throws IOException{
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = objectUrl;
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = objectUrl + "?" + callbackStr;
			else
				url = objectUrl;
		}
		
		return delObjectPublicLink(url, token, obj);
	}
	
	/**
	 * Bucket and key form of deleteObjectPublicLink, with the same query and return rules.
	 */
	public String deleteObjectPublicLink(String bucketName, String keyName, Object obj) throws IOException{
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = buildUrl(bucketName, keyName);
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = buildUrl(bucketName, keyName) + "?" + callbackStr;
			else
				url = buildUrl(bucketName, keyName);
		}
		
		return delObjectPublicLink(url, token, obj);
	}
		
	//get object info
	public Map<String, String> getObjectInfo(String objectUrl) throws IOException{
		String token = getAuthorization();
		
		return getObjInfo(objectUrl, token);
	}
	
	/**
	 * Builds the object URL from bucket and key, then follows the same metadata path as the URL
	 * form.
	 */
	public Map<String, String> getObjectInfo(String bucketName, String keyName) throws IOException{
		String token = getAuthorization();
		String url = buildUrl(bucketName, keyName);
		return getObjInfo(url, token);
	}
	
	/**
	 * Returns the raw thumbnail bytes, held fully in memory. It returns null when the reply has no
	 * entity.
	 */
	public byte[] getObjectThumbnail(String objectUrl, Map<String, String> queryParam) throws IOException {
		String token = getAuthorization();
		String url = null;
		if(queryParam == null)
			url = objectUrl;
        else if(queryParam.isEmpty())
            url = objectUrl;
        else {
            String queryString = paramToString(queryParam);
            url = objectUrl + "?" + queryString;
        }
		return getObjThumbnail(url, token);
	}
	
	/**
	 * Bucket and key form of getObjectThumbnail. Null and empty query maps add nothing.
	 */
	public byte[] getObjectThumbnail(String bucketName, String keyName, Map<String, String> queryParam) throws IOException {
		String token = getAuthorization();
		String url = null;
		if(queryParam == null)
			url = buildUrl(bucketName, keyName);
        else if(queryParam.isEmpty())
            url = buildUrl(bucketName, keyName);
        else {
            String queryString = paramToString(queryParam);
            url = buildUrl(bucketName, keyName) + "?" + queryString;
        }
		return getObjThumbnail(url, token);
	}
	
	/**
	 * This read is synchronized to match the synchronized writes after login and renewal, so a
	 * thread sees the latest token. Before any successful login it returns null, and callers put
	 * that null into the header map.
	 */
	String getAuthorization() {
		synchronized (this) {
			return sessionId;
		}
	}
	
	/**
	 * Developer id as stored by the last login call. The read is not synchronized.
	 */
	String getKeyId() {
		return developerKid;
	}

	//get upload progress of an object
	public Map<String, String> getObjectProgress(String bucketName, String keyName, String partNumber, Object obj) throws IOException{
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = buildUrl(bucketName, keyName);
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = buildUrl(bucketName, keyName) + "?" + callbackStr;
			else
				url = buildUrl(bucketName, keyName);
		}
		
		return getProgress(url, partNumber, token, obj);
	}
	
	public Map<String, String> getObjectProgress(String objectUrl, String partNumber, Object obj) throws IOException{
		String token = getAuthorization();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		String url = null;
		if(cbdata == null){
			url = objectUrl;
		}else{
			String callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = objectUrl + "?" + callbackStr;
			else
				url = objectUrl;
		}
		
		return getProgress(url, partNumber, token, obj);
	}
	
	/**
	 * Builds key=value pairs joined by '&'. Only values are encoded, with URLEncoder in UTF-8;
	 * keys are used as given. For example, {a="1 2", b="x"} gives "a=1+2&b=x", with pair order
	 * following the map's iteration. An empty map returns null, and every caller treats null as no
	 * query.
	 */
	String paramToString(Map<String, String> queryParam) throws IOException{
	    String encodedStr = null;
	    StringBuilder bf = new StringBuilder();
	    Iterator<Entry<String, String>> iter = queryParam.entrySet().iterator();
	    while (iter.hasNext()) {
	    	Entry<String, String> entry = iter.next();
	    	String key = entry.getKey();
	    	
			String encodedValue = URLEncoder.encode(entry.getValue(),"utf-8");
	    	
			bf.append(key);
	    	bf.append("=");
	    	bf.append(encodedValue);
	    	bf.append('&');
	    }
	    // Removes the '&' added after the last pair. When nothing was appended, the result stays
	    // null rather than an empty string.
	    int index = bf.length();
	    if(index > 0){
	    	bf.deleteCharAt(index-1);
	    	encodedStr = bf.toString();
	    }
	    
		return encodedStr;
	}
	
	/**
	 * Uses this instance's stored developer id and session, and returns one object URL for each
	 * listed item.
	 */
	public List<String> ListObjects(String bucketid) throws IOException{
		String key_id = getKeyId();
		String token = getAuthorization();
		return ListObjects(bucketid, key_id, token);
	}

	
	/**
	 * Logs in with an external identity token. It posts JSON with the developer id and key, app
	 * id, spec shape, workspace and a credential to the connector endpoint. On a 200 reply it
	 * stores the reply's connector and session values. Later requests send the session and use the
	 * connector to renew it. It returns 0; every failure throws IOException.
	 */
	public int pilotByLenovoId(String realm, String lenovoST, String kid, String key, String appId, String spec,
    		String workspace) throws IOException {
		String url = CONNECTOR_URL;
		Map<String, String> sendHeaders = new HashMap<String, String>();
		String json = null;
		
		developerKid = kid;
		developerKey = key;
		// The credential is a scheme word, a space, then realm and token joined by a colon.
		String credential = "lenovo_id" + " " + realm + ":" + lenovoST;
		
		try {
			JSONObject object = new JSONObject();
			object.put("developer_kid", kid);
			object.put("developer_key", key);
			object.put("app_id", appId);
			object.put("app_spec_shape", spec);
			object.put("user_credential", credential);
			object.put("workspace", workspace);
			
			json = object.toString();
			
		}catch (JSONException jse) {
			jse.printStackTrace();
		}
		
		// json stays null only if building the object threw JSONException. That exception is
		// printed and replaced by this IOException.
		if (json == null) {
			throw new IOException("json is null");
		}
		
		//now use httphelper post to get session
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		// The body is sent from a byte array together with its length. Both getBytes calls use the
		// platform default charset, so the stated length matches the bytes sent.
		InputStream istream = new ByteArrayInputStream(json.getBytes());
		RequestAndResponse rr = 
			hhp.performPost(url, 
								null, null, 
								sendHeaders, 
								null, 
							    istream, json.getBytes().length, null);
		// No response at all is reported as NET_ERROR. Any status other than 200 is reported as
		// its code text. Login does not follow redirects or renew anything.
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
		
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}

		HttpEntity entity = response.getEntity();
		byte[] body = null;
		// Nested finally blocks close the content stream and consume the entity even when reading
		// fails, so the connection is released. A failure to close is only logged.
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
				
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
		
		// A reply without an entity leaves body null, and the login fails here.
		if (body == null) {
			throw new IOException("http body is null");
		}
		
		String body_str = new String(body);
		
		try {
			JSONObject jsonObject = new JSONObject(body_str);
			
			// The connector and session from this reply are what getSession needs later. A reply
			// that is not JSON or lacks a field makes the method throw an IOException.
			connectorId = jsonObject.getString("connector");
			
			String session = jsonObject.getString("session");
			
			// The session is written under the instance lock to pair with getAuthorization;
			// connectorId is written outside it.
			synchronized (this) {
				sessionId = session;
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("invalid login reply");
		}
		
		return 0;
	}
	
	/**
	 * Same login flow as pilotByLenovoId, with a credential built from a user name and password.
	 */
	public int pilotByNormal(String userName, String passWord, String kid, String key, String appId, String spec,
    		String workspace) throws IOException {
		String url = CONNECTOR_URL;
		Map<String, String> sendHeaders = new HashMap<String, String>();
		String json = null;
		
		developerKid = kid;
		developerKey = key;
		// The credential is a scheme word, a space, then name and password joined by a colon. For
		// example, user "u" and password "p" give "basic u:p".
		String credential = "basic" + " " + userName + ":" + passWord;
		
		try {
			JSONObject object = new JSONObject();
			object.put("developer_kid", kid);
			object.put("developer_key", key);
			object.put("app_id", appId);
			object.put("app_spec_shape", spec);
			object.put("user_credential", credential);
			object.put("workspace", workspace);
			
			json = object.toString();
			
		}catch (JSONException jse) {
			jse.printStackTrace();
			
		}
		
		// Reached only if building the JSON threw. The exception was printed above.
		if (json == null) {
			throw new IOException("json is null");
		}
		
		//now use httphelper post to get session
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		InputStream istream = new ByteArrayInputStream(json.getBytes());
		RequestAndResponse rr = 
			hhp.performPost(url, 
								null, null, 
								sendHeaders, 
								null, 
							    istream, json.getBytes().length, null);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
		
		Log.e(TAG, "error closing input stream:" + response.toString());
		
		// Login accepts only 200 here; other codes are thrown as their text.
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}

		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
				
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
		
		if (body == null) {
			throw new IOException("http body is null");
		}
		
		String body_str = new String(body);
		
		try {
			JSONObject jsonObject = new JSONObject(body_str);
			
			// The connector and session are stored for later renewal. A malformed reply makes the
			// method throw an IOException.
			connectorId = jsonObject.getString("connector");
			
			// Both fields must be present in the reply: getString throws JSONException for a
			// missing key, and that becomes "invalid login reply".
			String session = jsonObject.getString("session");
			
			synchronized (this) {
				sessionId = session;
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("invalid login reply");
		}
		
		return 0;
	}
	/**
	 * Renews a session. It posts the developer id, key and connector id to the session endpoint
	 * and takes the new token from the reply's Location header. It reads no instance state, so
	 * callers pass in the stored values. A missing header returns null, and every caller turns
	 * that into an IOException carrying 401.
	 */
	public String getSession(String kid, String key, String connector) throws IOException {
		String url = SESSION_URL;
		Map<String, String> sendHeaders = new HashMap<String, String>();
		String json = null;
		String session = null;
		
		try {
			JSONObject object = new JSONObject();
			object.put("developer_kid", kid);
			object.put("developer_key", key);
			object.put("connector", connector);
			
			json = object.toString();
			
		}catch (JSONException jse) {
			jse.printStackTrace();
			
		}
		
		if (json == null) {
			throw new IOException("json is null");
		}
		
		//now use httphelper post to get session
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		InputStream istream = new ByteArrayInputStream(json.getBytes());
		RequestAndResponse rr = 
			hhp.performPost(url, 
								null, null, 
								sendHeaders, 
								null, 
							    istream, json.getBytes().length, null);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
				
		StatusLine status = response.getStatusLine();
		// Integer division keeps only the hundreds digit, so 200 to 299 pass. For example, 201 /
		// 100 is 2 and 302 / 100 is 3. Login itself accepts only 200.
		if (status.getStatusCode() / 100 != 2) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		Header header = response.getFirstHeader("Location");
		if (header == null) {
			session = null;
		} else {
			session = header.getValue();
		}
		
		return session;
	}
	
	//create object
	public Map<String, String>  createObj(String bucketUrl, String token, Object obj) throws IOException {
		String url = bucketUrl;
		String authtoken = token;
		
		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performPost(url, 
								null, null, 
								sendHeaders, 
								null, 
								null, 0, null);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
		
		StatusLine status = response.getStatusLine();
		// A 401 means the session is no longer accepted. The method fetches a new one with the
		// stored developer values and connector id, stores it for later calls, and resends once
		// with the new header. If the resend also gets 401, there is no second renewal; the final
		// status check throws "401".
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
			
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try create object again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
			
			rr = 
				hhp.performPost(url, 
									null, null, 
									sendHeaders, 
									null, 
									null, 0, null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
		
		// A 301 or 302 is followed exactly once, to the Location header, with the same headers. A
		// missing header throws with the status code. A second redirect fails the final check.
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
			
			String locationheader = header.getValue();
			
			//re-request
			rr = 
				hhp.performPost(locationheader, 
									null, null, 
									sendHeaders, 
									null, 
									null, 0, null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
		
		// Reads the status again from the last response. Only 200 counts as success for this call.
		status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}

		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
				
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
		
		if (body == null) {
			throw new IOException("http body is null");
		}
		
		String body_str = new String(body);
		String key;
		String value;
		Map<String, String> object = new HashMap<String, String>();
		// Copies each top-level key with getString. If the body is not a JSON object, the
		// exception is printed and an empty map is returned instead of throwing.
		try {
			JSONObject jsonObject = new JSONObject(body_str);
			for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
				key = iter.next().toString();
				value = jsonObject.getString(key);	
				object.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	//delete oject
	public String delObject(String objectUrl, String token, Object obj) throws IOException {
		String findStr = "/object";
		String insertStr = "/metadata";
		int index = objectUrl.indexOf(findStr);
		// Inserts "/metadata" right after the first "/object". For example, "B/v2/object/b/k?x=1"
		// becomes "B/v2/object/metadata/b/k?x=1", so any query stays at the end.
		String url = objectUrl.substring(0, findStr.length()+index) + insertStr + objectUrl.substring(findStr.length() + index, objectUrl.length());
		String authtoken = token;
			
		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performDelete(url, 
								null, null, 
								sendHeaders, 
								null);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		// Same renewal as the other workers. The resend is a DELETE to the same rewritten URL with
		// the new token.
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performDelete(url, 
									null, null, 
									sendHeaders, 
									null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		// The redirect is followed with another DELETE to the Location value, carrying the current
		// authorization header.
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performDelete(locationheader, 
									null, null, 
									sendHeaders, 
									null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
					
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
			
		if (body == null) {
			throw new IOException("http body is null");
		}
			
		String body_str = new String(body);
		
		String id = null;
		try {
			JSONObject jsonObject = new JSONObject(body_str);
			// The "_id" key is read on success. A reply without it makes getString throw; the
			// exception is printed and null is returned.
			id = jsonObject.getString("_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return id;
	}
	
	//get object info
	public Map<String, String> getObjInfo(String objectUrl, String token) throws IOException {
		String findStr = "/object";
		String insertStr = "/metadata";
		int index = objectUrl.indexOf(findStr);
		// For example, "B/v2/object/b/k" becomes "B/v2/object/metadata/b/k". The URL must contain
		// "/object".
		String url = objectUrl.substring(0, findStr.length()+index) + insertStr + objectUrl.substring(findStr.length() + index, objectUrl.length());
		String authtoken = token;
			
		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performGet(url, 
								null, null, 
								sendHeaders);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		// On 401 the session is renewed and stored once, then the GET is repeated with the new
		// token.
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performGet(url, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performGet(locationheader, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
					
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
			
		if (body == null) {
			throw new IOException("http body is null");
		}
			
		String body_str = new String(body);
		
		String key;
		String value;
		Map<String, String> objectInfo = new HashMap<String, String>();
		// When the body is not a JSON object, the parse error is printed and an empty map is
		// returned.
		try {
			JSONObject jsonObject = new JSONObject(body_str);
			for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
				key = iter.next().toString();
				value = jsonObject.getString(key);	
				objectInfo.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return objectInfo;
	}
	
	//create object shared link
	public String makeObjectPublicLink(String objectUrl, String token, Object obj) throws IOException {
		String findStr = "/object";
		String insertStr = "/link";
		int index = objectUrl.indexOf(findStr);
		StringBuilder bf = new StringBuilder();
	    bf.append(objectUrl.substring(0, findStr.length()+index));
	    bf.append(insertStr);
	    bf.append(objectUrl.substring(findStr.length() + index, objectUrl.length()));
	    // For example, "B/v2/object/b/k?q=1" becomes "B/v2/object/link/b/k?q=1".
	    String url = bf.toString();
		String authtoken = token;
			
		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performPost(url, 
								null, null, 
								sendHeaders, 
								null, 
								null, 0, null);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		// The renewal resends the same POST once with the new token before the redirect and status
		// checks.
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performPost(url, 
									null, null, 
									sendHeaders, 
									null, 
									null, 0, null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performPost(locationheader, 
									null, null, 
									sendHeaders, 
									null, 
									null, 0, null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
					
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
			
		if (body == null) {
			throw new IOException("http body is null");
		}
			
		String link_url = null;
		String body_str = new String(body);
		try {
			JSONObject jsonObject = new JSONObject(body_str);
			link_url = jsonObject.getString("link_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return link_url;
	}
	
	//delete object shared link
	public String delObjectPublicLink(String objectUrl, String token, Object obj) throws IOException {
		String findStr = "/object";
		String insertStr = "/link";
		int index = objectUrl.indexOf(findStr);
		// Same rewrite as makeObjectPublicLink: "/link" goes right after the first "/object".
		String url = objectUrl.substring(0, findStr.length()+index) + insertStr + objectUrl.substring(findStr.length() + index, objectUrl.length());
		String authtoken = token;
			
		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performDelete(url, 
								null, null, 
								sendHeaders, 
								null);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		// On 401 it renews, stores and repeats the DELETE once.
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performDelete(url, 
									null, null, 
									sendHeaders, 
									null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performDelete(locationheader, 
									null, null, 
									sendHeaders, 
									null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
					
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
			
		if (body == null) {
			throw new IOException("http body is null");
		}
			
		String body_str = new String(body);
		
		String id = null;
		try {
			JSONObject jsonObject = new JSONObject(body_str);
			id = jsonObject.getString("link_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return id;
	}
	
	//get object thumbnail from cos
	public byte[] getObjThumbnail(String objectUrl, String token) throws IOException {
		String findStr = "/object";
		String insertStr = "/thumb";
		int index = objectUrl.indexOf(findStr);
		// For example, "B/v2/object/b/k?w=64" becomes "B/v2/object/thumb/b/k?w=64".
		String url = objectUrl.substring(0, findStr.length()+index) + insertStr + objectUrl.substring(findStr.length() + index, objectUrl.length());
		String authtoken = token;
		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performGet(url, 
								null, null, 
								sendHeaders);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performGet(url, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performGet(locationheader, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		// Only 200 is accepted. Unlike the JSON workers, no null check follows, so a missing
		// entity returns null to the caller.
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
					
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
		
		return body;
	}	
	
	/**
	 * Reads the stream into memory in 1024-byte reads and returns the collected bytes. An empty
	 * stream gives an empty array, not null. It does not close the input stream; every caller
	 * closes it in a finally block.
	 */
	public byte[] InputStreamToByte(InputStream is) throws IOException { 
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] databytes;
		int ch;
		
		byte[] buffer = new byte[1024];
		ch = is.read(buffer, 0, 1024);
		// The loop stops on a zero-length read as well as at end of stream.
		while (ch > 0) {
			bytestream.write(buffer, 0, ch);
			ch = is.read(buffer, 0, 1024);
		}
		databytes = bytestream.toByteArray();
		bytestream.close();
		return databytes;
	} 
	
	//get object from cos
	public void getObject(String objecturl, String token, OutputStream output, long size, OssManagerListener listener, Object userdata) throws IOException {
		String url = objecturl;
		String authtoken = token;
			
		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performGet(url, 
								null, null, 
								sendHeaders);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
		// Kept so that request.abort() can be called if the listener stops the transfer.
		HttpUriRequest request = rr.request;
			
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performGet(url, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performGet(locationheader, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
										
				try {
					writeStreamToOutput(is, output, size, listener, userdata);
				} catch (HttpAbortException httpe) {
					Log.e(TAG, "http user abort getObject:" + httpe.getMessage());
					request.abort();
					throw httpe;
				} catch (IOException e) {
					throw e;
					
				}
				finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
	}

	
	//get object from chunk with the offset and the size.
	public void getObjectByChunk(String objectUrl, String token, OutputStream output, long offset, long size, OssManagerListener listener, Object userdata) throws IOException {
		String start = Long.toString(offset);
		String end = Long.toString(offset +size -1);
		// For example, offset 100 and size 50 give start "100" and end "149", so the header value
		// is "100-149".
		String range = start + "-" + end;
		
		String url = objectUrl;
		String authtoken = token;
			
		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);
		sendHeaders.put("X-Lenovows-Range", range);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performGet(url, 
								null, null, 
								sendHeaders);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
		HttpUriRequest request = rr.request;
		
		StatusLine status = response.getStatusLine();
		// The renewed request keeps the range header, because only the authorization entry in
		// sendHeaders is replaced.
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performGet(url, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performGet(locationheader, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		// Only 200 is accepted for a ranged read as well.
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
										
				try {
					// The listener is given the chunk size as the total, so reported progress is
					// within this chunk.
					writeStreamToOutput(is, output, size, listener, userdata);
				} catch (HttpAbortException httpe) {
					Log.e(TAG, "http user abort getObject:" + httpe.getMessage());
					request.abort();
					throw httpe;
				} catch (IOException e) {
					throw e;
					
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
	}

	
	//put object into cos
	public void putObject(String objectUrl, String contentType, String token, InputStream input, long size, OssManagerListener listener, Object userdata, Object obj) throws IOException {
		String url = objectUrl;
		String authtoken = token;
		
		Map<String, String> sendHeaders = new HashMap<String, String>();
		if(obj != null) {
			CallbackData cbdata = (CallbackData)obj;
			Map<String, String> entry = cbdata.getHeaderData();
			if(entry != null) {
				// This method reads the keys "range" and "partNumber". commitObject and
				// putObjectByChunk read "partnumber" instead.
				String range = entry.get("range");
				String partNumber = entry.get("partNumber");
				
				if(range != null) {
					sendHeaders.put("X-Lenovows-Range", range);
					if(partNumber == null)
						return;
					else
						sendHeaders.put("X-Lenovows-Part-Number", partNumber);
				}
			}	
		}
		
		sendHeaders.put("X-Lenovows-Authorization", authtoken);
        sendHeaders.put("Content-Type", contentType);
		
		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		boolean cancelFlag = false;
		// assert only runs when assertions are enabled, so mark support is a precondition. mark
		// records the start of the body with a read limit of size cast to int, and a size beyond
		// int range wraps in that cast.
		assert(input.markSupported());
		input.mark((int)size);
		RequestAndResponse rr = 
			hhp.performPut(url, 
							null, null, 
							sendHeaders, 
							null, 
							input, size, listener, userdata);
		
		// The cancel flag is checked before the response, so an upload the listener cancelled is
		// reported as "user abort" even when a response arrived.
		cancelFlag = rr.cancel;
		if(cancelFlag)
			throw new IOException("user abort");
		
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}
			
			// Rewinds to the start of the body and marks it again, so that a following redirect
			// can rewind once more.
			input.reset();
			assert(input.markSupported());
			input.mark((int)size);

			//now let's upload object again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performPut(url, 
									null, null, 
									sendHeaders, 
									null, 
									input, size, listener, userdata);
			
			cancelFlag = rr.cancel;
			if(cancelFlag)
				throw new IOException("user abort");
			
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			// Rewinds so that the redirected PUT sends the whole body from its first byte.
			input.reset();
			//re-request
			rr = 
				hhp.performPut(locationheader, 
									null, null, 
									sendHeaders, 
									null, 
									input, size, listener, userdata);
			
			cancelFlag = rr.cancel;
			if(cancelFlag)
				throw new IOException("user abort");
			
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		// Any 2xx passes. For example, 201 / 100 is 2, while 302 after a second redirect gives 3
		// and throws.
		if (status.getStatusCode() / 100 != 2) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
	}  

	/**
	 * Turns a JSON array of objects that each have bucket_name and key into object URLs through
	 * buildUrl, in array order. On a parse error, or an element missing either field, the
	 * exception is printed and the URLs collected so far are returned.
	 */
	public List<String> jsonParseArray(String json) {		
		List<String> oiditems = new ArrayList<String>();
		
		String bucketname;
		String key;
		String url;
		
		try {
			JSONArray jsonarray = new JSONArray(json);
			int count = jsonarray.length();
			
			for (int i = 0; i < count; i++) {
				JSONObject item = jsonarray.getJSONObject(i);
				
				bucketname = item.getString("bucket_name");
				key = item.getString("key");
				
				url = buildUrl(bucketname, key);
				if (url != null)
					oiditems.add(url);
				
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return oiditems;
	}
	
	//get the urls of all the objects in the bucket
	public List<String> ListObjects(String bucketid, String keyid, String token) throws IOException {
		String url = URL_BASE + "/" + "bucket" + "/" + bucketid;
		String authtoken = token;

		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);			

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performGet(url, 
								null, null, 
								sendHeaders);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		// On 401 the listing GET is repeated once with a renewed session.
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performGet(url, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performGet(locationheader, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try {
				InputStream is = entity.getContent();
									
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}

		if (body == null) {
			throw new IOException("http body is null");
		}

		String body_str = new String(body);
		
		// The body is decoded with the platform default charset before parsing.
		return jsonParseArray(body_str);
	}
	
	//get upload progress of an object, used for chunk data upload
	public Map<String, String> getProgress(String objectUrl, String partNumber, String token, Object obj) throws IOException {
		String authtoken = token;
			
		Map<String, String> sendHeaders = new HashMap<String, String>();
		String findStr = "/object";
		String insertStr = "/progress";
		int index = objectUrl.indexOf(findStr);
		// For example, "B/v2/object/b/k" becomes "B/v2/object/progress/b/k".
		String url = objectUrl.substring(0, findStr.length() + index) + insertStr + objectUrl.substring(findStr.length() + index, objectUrl.length());
		
		sendHeaders.put("X-Lenovows-Authorization", authtoken);
		// The part-number header is optional. Without it, no part is named in the request.
		if(partNumber != null)
			sendHeaders.put("X-Lenovows-Part-Number", partNumber);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performGet(url, 
								null, null, 
								sendHeaders);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			// The part-number header stays in sendHeaders, so the renewed request asks about the
			// same part.
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performGet(url, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performGet(locationheader, 
									null, null, 
									sendHeaders);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		if (status.getStatusCode() / 100 != 2) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
		
		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
					
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
		
		if (body == null) {
			throw new IOException("http body is null");
		}
		
		String body_str = new String(body);
		
		String key;
		String value;
		Map<String, String> object = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(body_str);
			for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
				key = iter.next().toString();
				value = jsonObject.getString(key);	
				object.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	//commit object to cos
	public void commitObject(String objectUrl, String contentType, String token, Object obj) throws IOException {
		String url = objectUrl;
		String authtoken = token;
		
		Map<String, String> sendHeaders = new HashMap<String, String>();
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		// A null obj throws. getHeaderData must return a map, because it is read without a check.
		if(cbdata == null)
			throw new IOException("callback data is null");
		
		Map<String, String> entry = cbdata.getHeaderData();
		String num = entry.get("partnumber");
		
		// Without a "partnumber" entry, the method returns without sending any request and without
		// an error.
		if(num != null) {
			sendHeaders.put("X-Lenovows-Authorization", authtoken);
			sendHeaders.put("Content-Type", contentType);
			sendHeaders.put("X-Lenovows-Part-Number", num);
			sendHeaders.put("X-Lenovows-Commit", "true");
		}
		else
			return;

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performPut(url, 
								null, null, 
								sendHeaders, 
								null, 
								null, 0, null,null);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		// The commit headers stay in the map, so the resend after renewal is still a commit.
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's commit again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performPut(url, 
									null, null, 
									sendHeaders, 
									null, 
									null, 0, null, null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performPut(locationheader, 
									null, null, 
									sendHeaders, 
									null, 
									null, 0, null, null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		// Any 2xx is accepted as a committed upload.
		if (status.getStatusCode()/100 != 2) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}

	}  
	
	
	//put object chunk into cos
	public void putObjectByChunk(String objectUrl, String contentType, String token, InputStream input, long size, long offset, OssManagerListener listener, Object userdata, Object obj) throws IOException {
		String url = objectUrl;
		String authtoken = token;
		
		Map<String, String> sendHeaders = new HashMap<String, String>();
		String start = Long.toString(offset);
		String end = Long.toString(offset +size - 1);
		String range = start + "-" + end;
		
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		if(cbdata == null)
			throw new IOException("callback data is null");
		
		Map<String, String> entry = cbdata.getHeaderData();
		String num = entry.get("partnumber");
		
		if(num != null) {
			sendHeaders.put("X-Lenovows-Authorization", authtoken);
			sendHeaders.put("X-Lenovows-Range", range);
			sendHeaders.put("X-Lenovows-Part-Number", num);
			sendHeaders.put("Content-Type", contentType);
		}
		else
			return;
		
		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		boolean cancelFlag = false;
		assert(input.markSupported());
		// The mark covers this chunk's size bytes, so reset returns to the chunk's first byte
		// rather than the start of any larger stream.
		input.mark((int)size);
		RequestAndResponse rr = 
			hhp.performPut(url, 
							null, null, 
							sendHeaders, 
							null, 
							input, size, listener, userdata);
		
		cancelFlag = rr.cancel;
		if(cancelFlag)
			throw new IOException("user abort");
		
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}
			
			// Rewinds to the chunk's start, so the resend after renewal uploads the same bytes
			// under the same range and part number.
			input.reset();
			assert(input.markSupported());
			input.mark((int)size);

			//now let's upload object again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performPut(url, 
									null, null, 
									sendHeaders, 
									null, 
									input, size, listener, userdata);
			
			cancelFlag = rr.cancel;
			if(cancelFlag)
				throw new IOException("user abort");
			
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			// Rewinds so that the redirected PUT resends the whole chunk.
			input.reset();
			//re-request
			rr = 
				hhp.performPut(locationheader, 
									null, null, 
									sendHeaders, 
									null, 
									input, size, listener, userdata);
			
			cancelFlag = rr.cancel;
			if(cancelFlag)
				throw new IOException("user abort");
			
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		// Any 2xx means the chunk was accepted.
		if (status.getStatusCode() / 100 != 2) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}
	}  
	
	//set thumnail orientation
	public void setThumbnailOrientation(String objectUrl, Object obj) throws IOException {
		String token = getAuthorization();
		String url = "";
		CallbackData cbdata = null;
		String findStr = "/object";

		int index = objectUrl.indexOf(findStr);
		
		//keep the url up to and including "/object"
		url = objectUrl.substring(0, findStr.length()+index);
		
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		if(cbdata != null){
			String callbackStr = null;
			// Unlike the write paths, a null data map is checked here and simply gives no query.
			if(cbdata.getData() == null)
				callbackStr = null;
			else
				callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = url + "?" + callbackStr;
		}
		setOrientation(url, token, obj);
	}
	
	
	/**
	 * Produces the same URL shape as the other overload: the object endpoint from the current
	 * URL_BASE plus the callback data's query, if any.
	 */
	public void setThumbnailOrientation(String bucketName, String keyName, Object obj) throws IOException {
		String token = getAuthorization();
		String url = null;
		CallbackData cbdata = null;
		if(obj != null)
			cbdata = (CallbackData)obj;
		
		if(cbdata == null){
			url = buildUrl();
		}else{
			String callbackStr = null;
			if(cbdata.getData() == null)
				callbackStr = null;
			else
				callbackStr = paramToString(cbdata.getData());
			if(callbackStr != null)
				url = buildUrl() + "?" + callbackStr;
			else
				url = buildUrl();
		}
		
		setOrientation(url, token, obj);
	}
	
	//set thumnail orientation
	public void setOrientation(String objectUrl, String token, Object obj) throws IOException {
		String findStr = "/object";
		String insertStr = "/thumb/ops/change-orientation";
		int index = objectUrl.indexOf(findStr);
		StringBuilder bf = new StringBuilder();
	    bf.append(objectUrl.substring(0, findStr.length()+index));
	    bf.append(insertStr);
	    bf.append(objectUrl.substring(findStr.length() + index, objectUrl.length()));
	    String url = bf.toString();
		String authtoken = token;
		
		Map<String, String> sendHeaders = new HashMap<String, String>();
		sendHeaders.put("X-Lenovows-Authorization", authtoken);

		//now use httphelper to send the request
		HttpHelper hhp = new HttpHelper();
		HttpResponse response = null;
		RequestAndResponse rr = 
			hhp.performPost(url, 
								null, null, 
								sendHeaders, 
								null, 
								null, 0, null);
		if (rr.response == null) {
			throw new IOException(NET_ERROR);
		}
		response = rr.response;
			
		StatusLine status = response.getStatusLine();
		// On 401 it renews the session and repeats the POST once.
		if (status.getStatusCode() == 401) {

			// need to do update session
			String newsession = getSession(developerKid, developerKey, connectorId);
			if (newsession == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			synchronized (this) {
				sessionId = newsession;
			}

			//now let's try again
			sendHeaders.put("X-Lenovows-Authorization", newsession);
				
			rr = 
				hhp.performPost(url, 
									null, null, 
									sendHeaders, 
									null, 
									null, 0, null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		if (status.getStatusCode() == 301 || status.getStatusCode() == 302) {
			// have to redirect.
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				throw new IOException(Integer.toString(status.getStatusCode()));
			}
				
			String locationheader = header.getValue();
				
			//re-request
			rr = 
				hhp.performPost(locationheader, 
									null, null, 
									sendHeaders, 
									null, 
									null, 0, null);
			if (rr.response == null) {
				throw new IOException(NET_ERROR);
			}
			response = rr.response;
		}
			
		status = response.getStatusLine();
		// Only 200 is accepted. A missing body then throws "http body is null".
		if (status.getStatusCode() != 200) {
			throw new IOException(Integer.toString(status.getStatusCode()));
		}

		HttpEntity entity = response.getEntity();
		byte[] body = null;
		if (entity != null) {
			try
			{
				InputStream is = entity.getContent();
					
				try {
					body = InputStreamToByte(is);
				} finally {
					//close stream
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, "error closing input stream:" + e.getMessage());
					}
				}
			} finally {
				entity.consumeContent();
			}
		}
		
		if (body == null) {
			throw new IOException("http body is null");
		}
		
		String body_str = new String(body);

		String key;
		String value;
		Map<String, String> object = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(body_str);
			for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
				key = iter.next().toString();

				value = jsonObject.getString(key);	

				object.put(key, value);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return;
	}
	
	/**
	 * Copies is to os in reads of up to 4096 bytes and reports progress at most once per listener
	 * interval. onProgress returning false throws HttpAbortException. At end of stream, fewer than
	 * size bytes throws IOException, and exactly size bytes triggers one final report. A negative
	 * size skips both checks. is is always closed here, os never.
	 */
	public void writeStreamToOutput(InputStream is, OutputStream os, long size, OssManagerListener listener, Object userdata) throws IOException {
		int numRead = 0;
		long numWritten = 0;
		long lastListened = 0;
		
		try
		{
			byte[] buf = new byte[4096];
			// Only -1 ends the loop. A zero-length read writes nothing, and the loop continues.
			while ( (numRead = is.read( buf )) >= 0 )
			{
				os.write(buf, 0, numRead );
				numWritten += numRead;
				
				if ( listener != null )
				{
					long now = System.currentTimeMillis();
					// lastListened starts at 0, so the first read reports at once. The interval is
					// compared with the milliseconds from currentTimeMillis: with a 500 ms
					// interval, reads at 200 and 600 ms after a report produce a report only at
					// 600.
					if ( now - lastListened > listener.getProgressInterval() )
					{
						lastListened = now;
						boolean go = listener.onProgress(numWritten, size, userdata);
						if ( !go )
						{
							//user want to stop
							throw new HttpAbortException();
						}

					}
				}
			}
			
			//final check, there are case that end reached earlier.
			if((size >= 0) && (numWritten < size))
				throw new IOException("Reach the end of file: ");
			
			// This final report is sent even if a timed report just happened, so the listener sees
			// numWritten equal to size at the end. When more than size bytes arrive, there is no
			// final report.
			if((size >= 0) && (numWritten == size) && listener != null) {
				boolean go = listener.onProgress(numWritten, size, userdata);
				if ( !go )
				{
					//user want to stop
					throw new HttpAbortException();
				}
			}
		}
		finally
		{
			//we don't close outputstream here, the caller is responsible for closing it
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}	

}
