/*
 * Plain data holder for a user-profile record. It adds name, nickname, birth date, sex, email and
 * address strings to the seven values handed to CrmAppOpenDataBean. Values arrive through the full
 * constructor or the setters. toString appends them after the parent's text as 'Key:value' pairs.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm添加用户信息数据包bean
 *
 */
public class CrmAddUserinfoDataBean extends CrmAppOpenDataBean {
	
	public CrmAddUserinfoDataBean(){
		//empty constructor do
	}
	
	/**
	 * The first seven arguments go to the parent unchanged. Truename comes before NickName here,
	 * so callers must keep that order even though the fields are declared the other way round.
	 */
	public CrmAddUserinfoDataBean(String MobileCode, String Mobile, String LenovoId, String DeviceBrand, 
			String DeviceModel, String time, String sign, String Truename, String NickName, String Birthdate, 
			String Sex, String Email, String Address){
		super(MobileCode, Mobile, LenovoId, DeviceBrand, DeviceModel, time, sign);
		this.NickName = NickName;
		this.Truename = Truename;
		this.Birthdate = Birthdate;
		this.Sex = Sex;
		this.Email = Email;
		this.Address = Address;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getTruename() {
		return Truename;
	}

	public void setTruename(String truename) {
		Truename = truename;
	}

	public String getBirthdate() {
		return Birthdate;
	}

	public void setBirthdate(String birthdate) {
		Birthdate = birthdate;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}
	
	/**
	 * Unset fields print as "null". Pairs are joined with ", ", starting right after the parent's
	 * string.
	 */
	public String toString(){
		return super.toString() + ", " +
				"Truename:" + Truename + ", " +
				"NickName:" + NickName + ", " +
				"Birthdate:" + Birthdate + ", " +
				"Sex:" + Sex + ", " +
				"Email:" + Email + ", " +
				"Address:" + Address;
	}
	
	private String NickName;		//用户昵称
	private String Truename;		//用户姓名
	private String Birthdate;		//生日
	private String Sex;				//性别
	private String Email;			//电子邮箱
	private String Address;			//住址
}
