/*
 * Plain holder for five device and account strings: device code, phone number, account id, brand
 * and model. They are set through the constructor or the setters with no checks. toString joins
 * them as 'Key:value' pairs separated by ", " and prints "null" for unset fields. It supplies the
 * concrete toString that BaseDataBean requires.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm手机基本信息数据包bean
 *
 */
public class CrmMobileInformationDataBean extends BaseDataBean {

	public CrmMobileInformationDataBean() {
		// do empty construtor
	}

	/**
	 * The arguments are assigned one to one in this order. Swapping positional strings would
	 * silently misfile values, since every parameter is a String.
	 */
	public CrmMobileInformationDataBean(String MobileCode, String Mobile,
			String LenovoId, String DeviceBrand, String DeviceModel) {
		super();
		this.MobileCode = MobileCode;
		this.Mobile = Mobile;
		this.LenovoId = LenovoId;
		this.DeviceBrand = DeviceBrand;
		this.DeviceModel = DeviceModel;
	}

	public String getMobileCode() {
		return MobileCode;
	}

	public void setMobileCode(String mobileCode) {
		MobileCode = mobileCode;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getLenovoId() {
		return LenovoId;
	}

	public void setLenovoId(String lenovoId) {
		LenovoId = lenovoId;
	}

	public String getDeviceBrand() {
		return DeviceBrand;
	}

	public void setDeviceBrand(String deviceBrand) {
		DeviceBrand = deviceBrand;
	}

	public String getDeviceModel() {
		return DeviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		DeviceModel = deviceModel;
	}
	
	public String toString(){
		return "MobileCode:" + MobileCode + ", " +
				"Mobile:" + Mobile + ", " +
				"LenovoId:" + LenovoId + ", " +
				"DeviceBrand:" + DeviceBrand + ", " +
				"DeviceModel:" + DeviceModel;
	}

	/**
	 * 设备Code码
	 */
	private String MobileCode;

	/**
	 * 手机号
	 */
	private String Mobile;

	/**
	 * 联想ID
	 */
	private String LenovoId;

	/**
	 * 机器品牌
	 */
	private String DeviceBrand;

	/**
	 * 机器型号
	 */
	private String DeviceModel;
}
