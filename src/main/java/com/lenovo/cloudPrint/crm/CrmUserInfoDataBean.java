/*
 * Holds a user's profile as plain strings plus the boolean MobileAuth; MobileCode, RegTime,
 * NickName, ActiveTime, LenovoId, MobileAuth and Mobile have only setters here, so they are
 * written but not read back through this class.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm用户信息bean, 由服务器返回的user填充
 *
 */
public class CrmUserInfoDataBean extends BaseDataBean {

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getBirthDate() {
		return BirthDate;
	}

	public void setBirthDate(String birthDate) {
		BirthDate = birthDate;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setMobileCode(String mobileCode) {
		MobileCode = mobileCode;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public void setRegTime(String regTime) {
		RegTime = regTime;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public void setActiveTime(String activeTime) {
		ActiveTime = activeTime;
	}

	public void setLenovoId(String lenovoId) {
		LenovoId = lenovoId;
	}

	public void setMobileAuth(boolean mobileAuth) {
		MobileAuth = mobileAuth;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getUserPic() {
		return UserPic;
	}

	public void setUserPic(String userPic) {
		UserPic = userPic;
	}

	/**
	 * Only user ID, mobile and real name appear; address, email, birth date and the other personal
	 * fields are left out.
	 */
	public String toString() {
		return "UserId:" + UserId + ", " + "Mobile:" + Mobile + ", " + "RealName:" + RealName;
	}

	private String UserId;
	private String Address;
	private String BirthDate;
	private String Email;
	private String MobileCode;
	private String Sex;
	private String RegTime;
	private String RealName;
	private String NickName;
	private String ActiveTime;
	private String LenovoId;
	/**
	 * Defaults to false until setMobileAuth is called.
	 */
	private boolean MobileAuth;
	private String Mobile;
	private String UserPic;
}
