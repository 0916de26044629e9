/*
 * Keeps the logged-in user's session data in a single enum constant shared across the process:
 * identity and merchant fields, a token, bank and fee data, device and sales lists, and the
 * details of the selected card reader. Each accessor reads or assigns its field directly, with no
 * validation or copying. A list or map returned by a getter is therefore the stored object itself,
 * and changes made through it are seen by every caller until a setter replaces it. Only paramMap
 * starts non-null; every other field stays null, zero or false until its setter runs.
 */
package com.lorsaria.app.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 
 * @desc:Enum单例模式
 */
public enum UserSingleton {
	
	/**
	 * The single constant. Enum semantics give one instance per class loader, created on first use
	 * of UserSingleton.
	 */
	INSTANCE;
	//1.参数设置处
	private String userName;
	private String phoneNo;
	private String merchantName;
	private String userID;
	private String merchantID;
	private String merchantIDZF;
	private String merchantUnionID;
	private String accountType;
	/**
	 * Raw map; this class does not fix its key or value types.
	 */
	private Map bankList;
	private String deviceName;
	private String s_token;
	private Map paramMap;
	private String IMEI;
	private String T0;
	/**
	 * Kept separately from the string T0. Neither setter updates the other, so the two can
	 * disagree.
	 */
	private boolean isT0;
	private List imgUriList;
	private List feeList;
	private String isKeyboard;
	private List deviceList;
	private List salesList;
	/**
	 * An int field, so it reads 0 until setNoSignNum is called.
	 */
	private int noSignNum;
	private String serial_no;
	private String mi_type;
	private String MPOSAddress;
	private String MPOSID;
	private String MPOSName;
	private String MPOSBluName;

	private UserSingleton(){
		paramMap = new HashMap();
	}	
	
	public String getUserName() {
		return userName;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getUserID() {
		return userID;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public String getMerchantIDZF() {
		return merchantIDZF;
	}

	public String getMerchantUnionID() {
		return merchantUnionID;
	}
	
	public String getAccountType() {
		return accountType;
	}

	public Map getBankList() {
		return bankList;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getS_token() {
		return s_token;
	}

	/**
	 * Returns the map created in the constructor unless setParamMap has replaced it. Entries added
	 * to the returned map are stored in place.
	 */
	public Map getParamMap() {
		return paramMap;
	}

	public String getT0() {
		return T0;
	}

	public String getIMEI() {
		return IMEI;
	}

	public boolean isT0() {
		return isT0;
	}

	public List getImgUriList() {
		return imgUriList;
	}

	public List getFeeList() {
		return feeList;
	}

	public String getIsKeyboard() {
		return isKeyboard;
	}

	public List getDeviceList() {
		return deviceList;
	}

	public List getSalesList() {
		return salesList;
	}

	public int getNoSignNum() {
		return noSignNum;
	}

	public String getSerial_no() {
		return serial_no;
	}

	public String getMi_type() {
		return mi_type;
	}

	public String getMPOSAddress() {
		return MPOSAddress;
	}

	public String getMPOSID() {
		return MPOSID;
	}

	public String getMPOSName() {
		return MPOSName;
	}

	public String getMPOSBluName() {
		return MPOSBluName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public void setMerchantIDZF(String merchantIDZF) {
		this.merchantIDZF = merchantIDZF;
	}

	public void setMerchantUnionID(String merchantUnionID) {
		this.merchantUnionID = merchantUnionID;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setBankList(Map bankList) {
		this.bankList = bankList;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setS_token(String s_token) {
		this.s_token = s_token;
	}

	/**
	 * Passing null here makes later getParamMap calls return null rather than the constructor's
	 * empty map.
	 */
	public void setParamMap(Map paramMap) {
		this.paramMap = paramMap;
	}

	public void setT0(String t0) {
		T0 = t0;
	}

	public void setIsT0(boolean isT0) {
		this.isT0 = isT0;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setImgUriList(List imgUriList) {
		this.imgUriList = imgUriList;
	}

	public void setFeeList(List feeList) {
		this.feeList = feeList;
	}

	public void setIsKeyboard(String isKeyboard) {
		this.isKeyboard = isKeyboard;
	}

	public void setDeviceList(List deviceList) {
		this.deviceList = deviceList;
	}

	public void setSalesList(List salesList) {
		this.salesList = salesList;
	}

	public void setNoSignNum(int noSignNum) {
		this.noSignNum = noSignNum;
	}

	public void setSerial_no(String serial_no) {
		this.serial_no = serial_no;
	}

	public void setMi_type(String mi_type) {
		this.mi_type = mi_type;
	}

	public void setMPOSAddress(String MPOSAddress) {
		this.MPOSAddress = MPOSAddress;
	}

	public void setMPOSID(String MPOSID) {
		this.MPOSID = MPOSID;
	}

	public void setMPOSName(String MPOSName) {
		this.MPOSName = MPOSName;
	}

	public void setMPOSBluName(String MPOSBluName) {
		this.MPOSBluName = MPOSBluName;
	}
}
