/*
 * Holds one proxy server's address, port, load and a bit mask of the network types it serves. It
 * also maps the device's active network to a single MPROXYTYPE flag, which callers can test
 * against that mask with isCanUse.
 */
package com.tencent.qqgame.hall.common.data;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;

/**
 * 本地代理服务器信息3
 */

public class MProxyInfoV3 {
	public final short svrId;
	public final String svrIP;
	public final short svrPort;
	public final String cdmaIP;
	public final String UnicomGSMIP;
	public final int onlineNum;
	public final byte netFlag;
	public final String svrName;
	public final int supportedType;

	/**
	 * Each type is a distinct power of two, so supportedType can combine several types with
	 * bitwise OR.
	 */
	public static final int MPROXYTYPE_CMWAP = 1;
	public static final int MPROXYTYPE_WIFI = 2;
	public static final int MPROXYTYPE_CMNET = 4;
	public static final int MPROXYTYPE_UNINET = 8;
	public static final int MPROXYTYPE_UNIWAP = 16;
	public static final int MPROXYTYPE_NET = 32;
	public static final int MPROXYTYPE_WAP = 64;
	public static final int MPROXYTYPE_DEFAULT = 128;
	public static final int MPROXYTYPE_CTNET = 256;
	public static final int MPROXYTYPE_CTWAP = 512;
	
	public boolean isTryed = false;

	public MProxyInfoV3(short svrId, String svrIP, short svrPort,
			String cdmaIP, String UnicomGSMIP, int onlineNum, byte netFlag,
			String svrName, int supportedType) {
		this.svrId = svrId;
		this.svrIP = svrIP;
		this.svrPort = svrPort;
		this.cdmaIP = cdmaIP;
		this.UnicomGSMIP = UnicomGSMIP;
		this.onlineNum = onlineNum;
		this.netFlag = netFlag;
		this.svrName = svrName;
		this.supportedType = supportedType;

	}

	/**
	 * True only when every bit of mproxyType is also set in myNetType; with myNetType 6
	 * (WIFI|CMNET), type 2 gives 6&2=2 and passes, while type 3 gives 6&3=2 and fails.
	 */
	public static boolean isCanUse(int myNetType, int mproxyType) {
		return (myNetType & mproxyType) == mproxyType;
	}

	public static int getNetWorkType(Activity parent) {
		// Returns one flag, never a combination. It returns -1 when the extra info matches no
		// listed name or when any step throws, such as a null NetworkInfo when there is no active
		// network.
		int netType = -1;
		 try {
			 ConnectivityManager connectivityManager = (ConnectivityManager)
			 parent.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			 String t = networkInfo.getTypeName();
			 
			 Tools.debug("typeName:"+t);
			 
		 // WiFi is decided from the type name alone, before the extra info is read.
		 if (t.toUpperCase().equals("WIFI"))
		 return MPROXYTYPE_WIFI;
		 
		 t= networkInfo.getExtraInfo().toLowerCase();
		 Tools.debug("extraInfo:"+t);
		 if (t.equals("cmwap")) {
		 netType = MPROXYTYPE_CMWAP;
		 } else if (t.equals("cmnet")|| t.equals("epc.tmobile.com")) {
		 netType = MPROXYTYPE_CMNET;
		 } else if (t.equals("uniwap")) {
		 netType = MPROXYTYPE_UNIWAP;
		 } else if (t.equals("uninet")) {
		 netType = MPROXYTYPE_UNINET;
		 } else if (t.equals("wap")) {
		 netType = MPROXYTYPE_WAP;
		 } else if (t.equals("net")) {
		 netType = MPROXYTYPE_NET;
		 } else if(t.startsWith("#777")){
			 if(SyncData.isCtwap){
				 netType = MPROXYTYPE_CTWAP;
			 }
			 else{
				 netType = MPROXYTYPE_CTNET;
			 }
		 }
		 } catch (Exception e) {
			 netType =-1;
		 }

		return netType;
	}

}
