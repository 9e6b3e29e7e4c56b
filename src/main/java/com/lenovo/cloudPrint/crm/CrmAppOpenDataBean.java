/*
 * Extends the device data with timestamp, signature, app version, inviter and channel for the
 * app-open request; toString adds all of them but the signature to the parent's text.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm启动app数据包bean
 *
 */
public class CrmAppOpenDataBean extends CrmMobileInformationDataBean {

	/**
	 * Leaves every field null for filling through setters; CrmAppYaoYiYao is built through this
	 * constructor.
	 */
	public CrmAppOpenDataBean() {
		// do empty construtor
	}

	/**
	 * Sets the five device values through the parent plus time and sign; version, inviter and
	 * channel stay null until set.
	 */
	public CrmAppOpenDataBean(String MobileCode, String Mobile, String LenovoId, String DeviceBrand,
			String DeviceModel, String time, String sign) {
		super(MobileCode, Mobile, LenovoId, DeviceBrand, DeviceModel);
		this.Time = time;
		this.Sign = sign;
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

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getInviter() {
		return Inviter;
	}

	public void setInviter(String inviter) {
		Inviter = inviter;
	}

	public String getAppFrom() {
		return AppFrom;
	}

	public void setAppFrom(String appFrom) {
		AppFrom = appFrom;
	}

	public String toString() {
		return super.toString() + ", " +
				"Time:" + Time + ", " +
				"Version:" + Version + ", " +
				"Inviter:" + Inviter + ", " +
				"AppFrom:" + AppFrom;
	}

	private String Time;		//时间戳
	private String Sign;		//签名
	private String Version;		//app版本
	private String Inviter;		//邀请人
	private String AppFrom;		//渠道
}
