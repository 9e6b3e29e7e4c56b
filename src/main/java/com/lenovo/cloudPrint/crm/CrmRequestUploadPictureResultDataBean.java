/*
 * Request result that also carries the address of the stored picture, fixed at construction and
 * added to toString.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm上传头像结果bean, 带头像地址
 *
 */
public class CrmRequestUploadPictureResultDataBean extends CrmRequestResultDataBean {

	public CrmRequestUploadPictureResultDataBean(boolean success, String message, String url) {
		super(success, message);
		this.Url = url;
	}

	public String getUrl() {
		return Url;
	}

	public String toString() {
		return super.toString() + ", " + "Url:" + Url;
	}

	private final String Url;
}
