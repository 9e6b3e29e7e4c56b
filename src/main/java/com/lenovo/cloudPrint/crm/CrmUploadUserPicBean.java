/*
 * Extends the user request with the picture's type and its data in Src; toString shows the type
 * but never prints the picture data.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm上传用户头像数据包bean
 *
 */
public class CrmUploadUserPicBean extends CrmAchieveUserInfoDataBean {

	public String getFileType() {
		return FileType;
	}

	public void setFileType(String fileType) {
		FileType = fileType;
	}

	public String getSrc() {
		return Src;
	}

	public void setSrc(String src) {
		Src = src;
	}

	public String toString() {
		return super.toString() + ", " + "FileType:" + FileType;
	}

	private String FileType;	//图片类型
	private String Src;			//Base64编码的图片
}
