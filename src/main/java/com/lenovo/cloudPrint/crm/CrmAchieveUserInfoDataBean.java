/*
 * Carries the mobile number, timestamp and signature of a user-info request; toString prints only
 * mobile and time, leaving the signature out.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm获取用户信息数据包bean
 *
 */
public class CrmAchieveUserInfoDataBean extends BaseDataBean {

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		Sign = sign;
	}

	public String toString() {
		return "Mobile:" + Mobile + ", " + "Time:" + Time;
	}

	private String Mobile;
	private String Time;
	private String Sign;
}
