/*
 * Sends a GET to url with 10-second connect and read limits and fills op with the status and the
 * whole body decoded as UTF-8; failures to connect or read reach the caller as IOException, and
 * the finally block disconnects either way.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP calls of the device link's web services. */
public class NetworkHelper {

	/** What came back: the HTTP status and the body as text. */
	public static class Operation {
		public int responseStatus;
		public String responseBody;
	}

	public static void httpClientGet(String url, Operation op) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			op.responseStatus = connection.getResponseCode();
			// Statuses of 400 and up read the error stream, which can be null; op then gets an
			// empty body.
			InputStream in = op.responseStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			op.responseBody = body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
