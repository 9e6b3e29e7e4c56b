/*
 * Request result that also carries the user ID assigned by the server, set once at construction
 * and shown by toString.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm上传用户信息结果bean, 带服务器分配的用户ID
 *
 */
public class CrmUploadUserResultBean extends CrmRequestResultDataBean {

	public CrmUploadUserResultBean(boolean success, String message, String uid) {
		super(success, message);
		this.UserId = uid;
	}

	public String getUserId() {
		return UserId;
	}

	public String toString() {
		return super.toString() + ", " + "UserId:" + UserId;
	}

	private final String UserId;
}
