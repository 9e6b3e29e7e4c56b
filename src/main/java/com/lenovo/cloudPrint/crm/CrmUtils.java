package com.lenovo.cloudPrint.crm;

import android.content.Context;

public class CrmUtils {

	/**
	 * This function is to give a signal to the CRM side that the user has opened the APP,
	 * so that CRM can record it.
	 * @param mContext
	 * @param mobile
	 * @param lenovoId
	 */
	public static CrmRequestResultDataBean appOpne(Context mContext,String mobile,String lenovoId){
		//get mobile code
		String mCode=MachineInformation.getMobileCode(mContext);
		String brand=MachineInformation.getDeviceBrand();
		String model=MachineInformation.getDeviceModel();
		//get time stamp
		String time=MachineInformation.getCurrentTime();
		//get msg digest
		String sign=EncryptHandle.getMD5Str(mCode,time);
		//send data
		CrmAppOpenDataBean mObj =new CrmAppOpenDataBean();
		mObj.setMobileCode(mCode);
		mObj.setDeviceBrand(brand);
		mObj.setDeviceModel(model);
		mObj.setLenovoId(lenovoId);
		mObj.setMobile(mobile);
		mObj.setTime(time);
		mObj.setSign(sign);
		CrmRequestResultDataBean r=VisitDataService.appOpenVisit(mObj);
		return r;
	}

	/**
	 * This is to get the user info such as address, nick name, and so forth.
	 * @param mobile
	 * @return
	 */
	public static CrmRequestResultDataBean getUserinfo(String mobile,CrmUserInfoDataBean o){
		//create param
		CrmAchieveUserInfoDataBean mObj=new CrmAchieveUserInfoDataBean();
		//get time 
		String tsp=MachineInformation.getCurrentTime();
		//get sign 
		String sign=EncryptHandle.getMD5Str(mobile,tsp);
		//init param
		mObj.setMobile(mobile);
		mObj.setTime(tsp);
		mObj.setSign(sign);
		CrmRequestResultDataBean r= VisitDataService.getUserInfo(mObj,o);
		return r;
	}
	/**
	 * This posts the user's info to CRM.
	 *@param mobile the user's mobile number.
	 * @return
	 */
	
	public static CrmRequestResultDataBean addUserinfo(Context mContext,String mobile,String lenovoId,String name,String bod,String sex,String email,String address){
		//get mobile code
		String mCode=MachineInformation.getMobileCode(mContext);
		String brand=MachineInformation.getDeviceBrand();
		String model=MachineInformation.getDeviceModel();
		//get time stamp
		String time=MachineInformation.getCurrentTime();
		//get msg digest
		String sigh=EncryptHandle.getMD5Str(mCode,time);
		//init data
		CrmAddUserinfoDataBean mObj = new CrmAddUserinfoDataBean();
		mObj.setMobileCode(mCode);
		mObj.setDeviceBrand(brand);
		mObj.setDeviceModel(model);
		mObj.setLenovoId(lenovoId);
		mObj.setMobile(mobile);
		mObj.setTime(time);
		mObj.setSign(sigh);
		//set data
		mObj.setAddress(address);
		mObj.setBirthdate(bod);
		mObj.setEmail(email);
		mObj.setSex(sex);
		mObj.setTruename(name);
		CrmRequestResultDataBean r= VisitDataService.addUserData(mObj);
		return r;
	}
	/*
	 * This request is for post the action of user's yao yi yao 
	 */
	public static CrmRequestResultDataBean yaoYiYao(Context mContext,String mobile,String lenovoId,String lat,String lng){
		//get mobile code
		String mCode=MachineInformation.getMobileCode(mContext);
		String brand=MachineInformation.getDeviceBrand();
		String model=MachineInformation.getDeviceModel();
		//get time stamp
		String time=MachineInformation.getCurrentTime();
		//get msg digest
		String sign=EncryptHandle.getMD5Str(mCode,time);
		//init obj
		CrmAppYaoYiYao mObj=new CrmAppYaoYiYao();
		mObj.setDeviceBrand(brand);
		mObj.setDeviceModel(model);
		mObj.setLenovoId(lenovoId);
		mObj.setLatitude(lat);
		mObj.setLongitude(lng);
		mObj.setMobile(mobile);
		mObj.setMobileCode(mCode);
		mObj.setSign(sign);
		mObj.setTime(time);
		CrmRequestResultDataBean r=VisitDataService.appYaoYiYaoVisit(mObj);
		return r;
	}
	
}
