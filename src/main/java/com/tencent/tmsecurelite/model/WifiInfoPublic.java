/*
 * Carries one Wi-Fi network's SSID, BSSID, security type, score and limit flag across processes in
 * an Android Parcel, and orders networks by score. writeToParcel writes two strings and then three
 * ints, and CREATOR reads them back in that same order, so both sides must change together.
 */
package com.tencent.tmsecurelite.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiInfoPublic implements Parcelable,Comparable<WifiInfoPublic> {
	/**
	 * These are the codes for safeType, and -1 is the default when the security type is unknown.
	 */
	public static final int SECURITY_UNKNOW = -1;
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;
	
	/**
	 * Wifi的SSID
	 */
	public String ssid = "";
	/**
	 * Wifi的BSSID
	 */
	public String bssid = "";
	/**
	 * Wifi的加密方式
	 * 具体参考	SECURITY_UNKNOW = -1;
	 *			SECURITY_NONE = 0;
	 *			SECURITY_WEP = 1;
	 *			SECURITY_PSK = 2;
	 *			SECURITY_EAP = 3;
	 */
	public int safeType = SECURITY_UNKNOW;
	/**
	 * Wifi的分数
	 */
	public int score = 0;
	public boolean isLimit;

	public static final Parcelable.Creator<WifiInfoPublic> CREATOR = new Parcelable.Creator<WifiInfoPublic>() {
		@Override
		public WifiInfoPublic createFromParcel(Parcel parcel) {
			WifiInfoPublic _instance = new WifiInfoPublic();
			_instance.ssid = parcel.readString();
			_instance.bssid = parcel.readString();
			_instance.safeType  = parcel.readInt();
			_instance.score = parcel.readInt();
			// The flag travels as an int, and only the value 1 restores true.
			_instance.isLimit = parcel.readInt() == 1;
			return _instance;
		}

		@Override
		public WifiInfoPublic[] newArray(int size) {
			return new WifiInfoPublic[size];
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int compareTo(WifiInfoPublic another) {
		// A null argument sorts below any instance. Otherwise only score decides the order, so two
		// networks with different SSIDs but equal scores compare as 0. For example, a score of 80
		// against 60 gives 1.
		if(another == null){
			return 1;
		} else if (score > another.score) {
			return 1;
		}else if (score == another.score) {
			return 0;
		}else{
			return -1;
		}
	}
	
	@Override
	public String toString(){
		String _result = "";
		_result += "ssid:[" + ssid + "]";
		_result += "bssid:[" + bssid + "]";
		_result += "safeType:[" + safeType + "]";
		_result += "score:[" + score + "]";
		_result += "isLimit:[" + isLimit + "]";
		return _result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A null ssid or bssid is written as an empty string, so the receiver's readString never
		// yields null for these fields.
		if(ssid == null){
			parcel.writeString("");
		}else{
			parcel.writeString(ssid);
		}
		if(bssid == null){
			parcel.writeString("");
		}else{
			parcel.writeString(bssid);
		}
		parcel.writeInt(safeType);
		parcel.writeInt(score);
		parcel.writeInt(isLimit?1:0);
	}
}
