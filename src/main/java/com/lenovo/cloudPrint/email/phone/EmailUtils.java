package com.lenovo.cloudPrint.email.phone;

import java.util.Map;

/** Posts the e-mail verify request; true when the server answers that it sent the mail. */
public class EmailUtils {

	public static boolean sendPOSTRequest(String path, Map<String, String> params, String enc)
			throws Exception {
		return PhoneUtils.sendPOSTRequest(path, params, enc) == 1;
	}
}
