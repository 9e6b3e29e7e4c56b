package com.talvevio.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/** Whether the text holds an HTML tag. */
	public static boolean hasHtml(String text) {
		return text != null && Pattern.compile("<[a-zA-Z/][^>]*>").matcher(text).find();
	}

	/** The first whole number in the text; a NumberFormatException when there is none. */
	public static int getNum(String text) {
		Matcher m = Pattern.compile("\\d+").matcher(text);
		if (!m.find()) {
			throw new NumberFormatException("no number in " + text);
		}
		return Integer.parseInt(m.group());
	}

	public static String convertStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
