/*
 * Turns the parameter map into form pairs, posts them with a client that is shut down in every
 * case, and returns the number under "result"; EmailUtils treats 1 as sent.
 */
package com.lenovo.cloudPrint.email.phone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts the SMS-code requests as a form and reads the server's answer {"result": n}
 * (1 done, 2 already done, anything else refused).
 */
public class PhoneUtils {

	public static int sendPOSTRequest(String path, Map<String, String> params, String enc)
			throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(path);
		// The same encoding is used to encode the form and to read the answer body.
		post.setEntity(new UrlEncodedFormEntity(pairs, enc));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				// A status other than 200 throws instead of returning a code, so callers must
				// handle the exception.
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			// optInt gives 0 when "result" is missing or not a number, which falls among the
			// refused values; a body that is no JSON throws JSONException.
			return new JSONObject(EntityUtils.toString(response.getEntity(), enc)).optInt("result");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
