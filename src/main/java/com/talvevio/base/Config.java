/*
 * Compile-time server constants: an API root and a base host, with the package download path and
 * the version-file path built by concatenating onto the base host.
 */
package com.talvevio.base;

public class Config {
	 public static final String HOST = "http://o2o.app-host.example/api/";
	public static final String BASE_HOST = "http://o2o.app-host.example/";
	public static final String APP_NAME = "printerDemo.apk";
	public static final String APP_PATH = Config.BASE_HOST + "apk/" + Config.APP_NAME;
	public static final String VERSION_PATH = Config.BASE_HOST + "apk/version";
}
