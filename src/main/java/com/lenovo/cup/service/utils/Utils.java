package com.lenovo.cup.service.utils;

/** The error that a CUP answer carries when its request could not be read. */
public class Utils {
	public static final long JSON_ERROR = 40001;
	public static final String JSON_ERROR_VALUE = "request is not valid JSON";
}
