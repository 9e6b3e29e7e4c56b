/*
 * Holds the string keys shared by the request builders and the response parsers, so both sides
 * spell each form field and JSON name the same way; the keys are case-sensitive, which is why
 * DeviceBrand, PrintCopys and similar keep their capitals.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Keys used in CRM requests and responses
 *
 */
public class ParameterData {
	/**
	 * common request parameters
	 */
	public static final String mobileCode="mobileCode";
	/**
	 * mobile, mobileCode and lenovoId also serve as keys inside the returned user object when it
	 * is parsed.
	 */
	public static final String mobile="mobile";
	public static final String lenovoId="lenovoId";
	public static final String DeviceBrand="DeviceBrand";
	public static final String DeviceModel="DeviceModel";
	public static final String inviter="inviter";
	public static final String appFrom="appFrom";
	public static final String version="version";
	public static final String time="time";
	public static final String sign="sign";
	/**
	 * response keys
	 */
	public static final String success="success";
	public static final String message="message";
	public static final String url="url";
	public static final String uid="uid";
	/**
	 * user info keys
	 */
	public static final String user="user";
	/**
	 * The constant's name differs from its value: the user object carries its identifier under id.
	 */
	public static final String userId="id";
	public static final String realName="realName";
	public static final String nickName="nickName";
	public static final String birthDate="birthDate";
	public static final String email="email";
	public static final String userPic="userPic";
	public static final String sex="sex";
	public static final String address="address";
	public static final String regTime="regTime";
	public static final String activeTime="activeTime";
	public static final String mobileAuth="mobileAuth";
	/**
	 * this is for printer parameter
	 */
	public static final String PrintCopys="PrintCopys";
	public static final String PrintMode="PrintMode";
	public static final String PrintDocType="PrintDocType";
	public static final String PrinterModel="PrinterModel";
	public static final String PrinterName="PrinterName";
	public static final String PrinterType="PrinterType";
	public static final String PrintPages="PrintPages";
	public static final String PrintType="PrintType";
	public static final String Flag="Flag";
	/**
	 * this is for print result
	 */
	public static final String IsSuccess="IsSuccess";
	public static final String FailureReason="FailureReason";
	/**
	 * this is for user info and picture upload
	 */
	public static final String Truename="Truename";
	public static final String FileType="FileType";
	public static final String src="src";
/**
 * this is for yaoyiyao lat,long
 */
	public static final String Latitude="Latitude";
	/**
	 * Carry the coordinates that appYaoYiYaoVisit posts, already formatted as strings by the
	 * caller.
	 */
	public static final String Longitude="Longitude";
}
