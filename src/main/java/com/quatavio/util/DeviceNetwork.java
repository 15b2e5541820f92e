/*
 * Reads connectivity, Wi-Fi, SIM and telephony state through Android system services and turns it
 * into simple values for callers. getNetworkType asks getNetworkTypeCode for a code. That code
 * comes from the active NetworkInfo or, on mobile data, from TelephonyManager; mapNetworkType
 * folds it into a Wi-Fi, disconnected or 2G/3G/4G level, and getNetworkType switches that level
 * into a NetworkType. isWifi and isMobileNetwork build on the same result. Every telephony read
 * first checks READ_PHONE_STATE through PermissionHelper and returns a default without it. Device
 * identity can fall back to a random 16-character ID that is stored in a file and read back on
 * later calls.
 */
package com.quatavio.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.quatavio.d.NetworkType;

import java.io.File;
import java.util.Random;

/**
 * 获取设备信息，系统运行信息等工具
 *
 */
public class DeviceNetwork
{
	/**
	 * Raw mobile network codes compared against TelephonyManager.getNetworkType() results in
	 * mapNetworkType; their values line up with the platform's NETWORK_TYPE constants, so a result
	 * of 13 is read as LTE_TYPE.
	 */
	public static final int UNKNOWN_TYPE = 0;
	public static final int GPRS_TYPE = 1;
	public static final int EDGE_TYPE = 2;
	public static final int UMTS_TYPE = 3;
	public static final int CDMA_TYPE = 4;
	public static final int EVDO_0_TYPE = 5;
	public static final int EVDO_A_TYPE = 6;
	public static final int ONE_XRTT_TYPE = 7;
	public static final int HSDPA_TYPE = 8;
	public static final int HSUPA_TYPE = 9;
	public static final int HSPA_TYPE = 10;
	public static final int IDEN_TYPE = 11;
	public static final int EVDO_B_TYPE = 12;
	public static final int LTE_TYPE = 13;
	public static final int EHRPD_TYPE = 14;
	public static final int HSPAP_TYPE = 15;
	
	/**
	 * These codes must stay distinct from the LEVEL_* values, because getNetworkType switches on
	 * mapNetworkType's result. WIFI_NETWORK and WIFI_TYPE_CODE share one value and are
	 * interchangeable.
	 */
	private static final int DISCONNECTED = -1;
	private static final int WIFI_NETWORK = -101;
	private static final int WIFI_TYPE_CODE = -101;
	private static final int NOT_AVAILABLE = -1;
	
	/**
	 * Connection levels produced by mapNetworkType and switched on in getNetworkType; LEVEL_NONE
	 * equals UNKNOWN_TYPE, so an unmapped or never-set code reads as unknown.
	 */
	private static final int LEVEL_NONE = 0;
	private static final int LEVEL_2G = 1;
	private static final int LEVEL_3G = 2;
	private static final int LEVEL_4G = 3;

	/**
	 * 返回一个随机的字符和数字的字符串
	 * @param count 字符长度
	 */
	public static String randomAlphanumeric(int count)
	{
		// Seeded from System.nanoTime; each character is drawn from the 36 letters and digits of
		// FULL_LIST, so a count of 16 gives 16 such characters, and a count of zero or less skips
		// the loop and returns an empty string.
		Random random = new Random(System.nanoTime());
		final String LOWERCASE_LETTERS = "abcdefghijklmnopqrstuvwxyz";
		final String FULL_LIST = LOWERCASE_LETTERS.toLowerCase() + "0123456789";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; ++i)
		{
			sb.append(FULL_LIST.charAt(random.nextInt(FULL_LIST.length())));
		}
		return sb.toString();
	}
	
	
	///<summary>
	/// 判断是否正在使用WIFI网络
	///</summary>
	public static boolean isWifiConnected(Context context)
	{
		// True only when there is an active network that is connected and of Wi-Fi type; no active
		// network gives false.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo
				.getType() == ConnectivityManager.TYPE_WIFI);
	}
	
	// 将系统网络类型归为 WIFI / 无网络 / 2G / 3G / 4G 等级
	private static int mapNetworkType(int networkType)
	{
		// Any code not listed in the cases, such as 0, stays UNKNOWN_TYPE. Example: HSDPA_TYPE (8)
		// maps to LEVEL_3G (2), which getNetworkType turns into TYPE_3G.
		int connectionClass = UNKNOWN_TYPE;
		switch (networkType)
		{
			// The Wi-Fi and disconnected markers pass through unchanged; being negative, they
			// cannot collide with the levels 0 to 3.
			case WIFI_TYPE_CODE:
				connectionClass = WIFI_TYPE_CODE;
				break;
			case DISCONNECTED:
				connectionClass = DISCONNECTED;
				break;
			case GPRS_TYPE:
			case EDGE_TYPE:
			case CDMA_TYPE:
			case ONE_XRTT_TYPE:
			case IDEN_TYPE:
				connectionClass = LEVEL_2G;
				break;
			case UMTS_TYPE:
			case EVDO_0_TYPE:
			case EVDO_A_TYPE:
			case HSDPA_TYPE:
			case HSUPA_TYPE:
			case HSPA_TYPE:
			case EVDO_B_TYPE:
			case EHRPD_TYPE:
			case HSPAP_TYPE:
				connectionClass = LEVEL_3G;
				break;
			case LTE_TYPE:
				connectionClass = LEVEL_4G;
				break;
		}
		return connectionClass;
	}
	
	/**
	 * Example: on LTE data getNetworkTypeCode reads 13, mapNetworkType returns LEVEL_4G (3) and
	 * this switch yields TYPE_4G; with no usable active connection the code is DISCONNECTED and
	 * the result is TYPE_NULL.
	 */
	public static NetworkType getNetworkType(Context context)
	{
		int netWorkType = getNetworkTypeCode(context);
		NetworkType type = NetworkType.TYPE_UNKNOWN;
		switch (netWorkType) 
		{
			case LEVEL_NONE:
				type = NetworkType.TYPE_UNKNOWN;
				break;
			case DISCONNECTED:
				type = NetworkType.TYPE_NULL;
				break;
			case LEVEL_2G:
				type = NetworkType.TYPE_2G;
				break;
			case LEVEL_3G:
				type = NetworkType.TYPE_3G;
				break;
			case LEVEL_4G:
				type = NetworkType.TYPE_4G;
				break;
			case WIFI_TYPE_CODE:
				type = NetworkType.TYPE_WIFI;
				break;
			default:
				break;
		}
		return type;
	}
	
	private static int getNetworkTypeCode(Context context){
		// Starts as UNKNOWN_TYPE, so a connection that is neither Wi-Fi nor mobile, a missing
		// permission or an exception all end up as LEVEL_NONE.
		int netType = UNKNOWN_TYPE;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if ((networkInfo != null && networkInfo.isAvailable() && networkInfo
					.isConnected())) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					netType = WIFI_NETWORK;
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					// Without READ_PHONE_STATE it returns 0 straight away and skips
					// mapNetworkType; 0 equals LEVEL_NONE, so the caller still sees unknown.
					if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
						return netType;
					}
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(context.TELEPHONY_SERVICE);
					netType = telephonyManager.getNetworkType();
				}
			} else {
				// Covers both the case with no active network and an active network that is not
				// available or not connected.
				netType = DISCONNECTED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapNetworkType(netType);
	}
	
	/**
	 * Returns an empty string unless Wi-Fi is the connected active network and WifiInfo is
	 * present; every double quote is removed, so a quoted SSID such as "Office" comes back as
	 * Office.
	 */
	public static String getWifiSsid(Context context){
		try {
			String result = "";
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if ((networkInfo != null && networkInfo.isAvailable() && networkInfo
					.isConnected())) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						result = wifiInfo.getSSID();
						if(result == null){
							result = "";
						}
						return result.replaceAll("\"", "");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getWifiRssi(Context context){
		// Stays 85 when Wi-Fi is not the active connection or the read fails, giving "85dBm";
		// otherwise the RSSI is used, so -60 gives "-60dBm".
		int result = 85;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if ((networkInfo != null && networkInfo.isAvailable() && networkInfo
					.isConnected())) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						result = wifiInfo.getRssi();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result + "dBm";
	}
	
	/**
	 * 网络是否连接
	 */
	public static boolean isNetworkConnected(final Context context) 
	{
		// Requires both isConnected and a CONNECTED state on the active network; a missing
		// manager, no active network or any exception gives false.
		try {
			final ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if (null == manager) {
				return false;
			}

			final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (null != networkInfo && networkInfo.isConnected()
					&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	
	/**
	 * 获取SPN
	 */
	public static String getCarrierName(Context context)
	{
		// Stays "Unknown" without READ_PHONE_STATE, for an unmatched code, or when an exception is
		// caught.
		String carrierName = "Unknown";
		try {
			if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				return carrierName;
			}
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = telephonyManager.getSubscriberId();
			if(imsi == null) {
				// 取不到IMSI时，若SIM卡已就绪，则采用运营商的mcc+mnc代码
				if(TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
					String mccmnc = telephonyManager.getSimOperator();
					
					if(mccmnc!=null) {
						// The SIM operator code is compared for exact equality, while the IMSI
						// branch below matches the same five-digit codes as prefixes.
						if(mccmnc.equals("46000") || mccmnc.equals("46002") || mccmnc.equals("46007")) {
							carrierName = "mobile";
						} else if(mccmnc.equals("46001")) {
							carrierName = "unicom";
						} else if(mccmnc.equals("46003")) {
							carrierName = "telecom";
						}
					}
				}
			} else {
				// An IMSI begins with the operator's MCC and MNC, so this prefix match picks the
				// same three labels as the SIM-operator branch.
				if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
					carrierName = "mobile";
				} else if(imsi.startsWith("46001")) {
					carrierName = "unicom";
				} else if(imsi.startsWith("46003")) {
					carrierName = "telecom";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return carrierName;
	}
	
	/**
	 * Returns an empty string for a null context, but returns null when Wi-Fi is not the active
	 * connection, Wi-Fi is disabled or no address is read. Otherwise colons become hyphens and
	 * letters are lower-cased; repeating readWifiMacAddress's normalization leaves its output
	 * unchanged.
	 */
	public static String getNormalizedWifiMac(Context context){
		if(context==null){
			return "";
		}
		String macaddress = null;
		if(isWifiConnected(context)){
			macaddress = readWifiMacAddress(context);
		}
		if (macaddress != null && macaddress.length()>0) {
			macaddress = macaddress.replace(":", "-");
			macaddress = macaddress.toLowerCase();
		}
		return macaddress;
	}
	
	/**
	 * Reads the address only while Wi-Fi is enabled; a null address stays null, and any caught
	 * exception leaves the result null.
	 */
	private static String readWifiMacAddress(Context cxt) {
		String result = null;
		try {
			WifiManager wifi = (WifiManager) cxt
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (wifi.isWifiEnabled()) {
				String macAddress = info.getMacAddress();
				if (macAddress != null) {
					macAddress = macAddress.replace(":", "-");
					macAddress = macAddress.toLowerCase();
				}
				result = macAddress;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns false without READ_PHONE_STATE. Otherwise only the absent and unknown SIM states
	 * give false; every other state, including the locked ones, counts as ready.
	 */
	public static boolean isSimReady(Context context) {
		if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			return false;
		}
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		boolean result = true;
		switch (simState) {
			case TelephonyManager.SIM_STATE_ABSENT:
				result = false; // 没有SIM卡
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				result = false;
				break;
		}
		return result;
	}
	

	/**
	 * Uses the telephony device ID when permitted; a null, empty or all-zero value is replaced by
	 * getStoredUniqueId, so the ID persisted in a file stands in for it.
	 */
	public static String getDeviceId(Context context) {
		String result = "";
		if (PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result = tm.getDeviceId();
		}
		//防止重复的情况
		if(result == null || result.length()==0 || result.equals("000000000000000")){
			result = getStoredUniqueId(context);
		}
		return result;
	}
	
	// 读取保存的设备标识（外部存储优先，其次应用私有目录），都没有时生成随机值并保存
	public static String getStoredUniqueId(Context context)
	{
		// With WRITE_EXTERNAL_STORAGE the primary file lives under external storage; otherwise the
		// primary is the same Mitas.xml in the app's files directory that also serves as the
		// backup.
		boolean isWritePermission = PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String filePath = context.getFilesDir() + File.separator + "Mitas.xml";
		if(isWritePermission){
			String sdPath =   Environment.getExternalStorageDirectory() + File.separator; 
			filePath = sdPath + "tencent/Mitas.xml";
		}
		String content = CommonUtils.readFileText(filePath);
		// readFileText must return a non-null string here, since length() is called on its result;
		// an empty primary read falls back to the private file.
		if(content.length()==0){
			String backupFilePath = context.getFilesDir() + File.separator + "Mitas.xml";
			content = CommonUtils.readFileText(backupFilePath);
		}
		if (content.length() == 0) {
			// When neither file has content, a new 16-character ID is written to the primary path
			// only, so with write permission the private backup file is not filled.
			content = randomAlphanumeric(16);
			CommonUtils.writeFileText(filePath, content);
		}
		return content;
	}

	/**
	 * Returns an empty string without READ_PHONE_STATE; otherwise the TelephonyManager value is
	 * returned as is and may be null, as getCarrierName's null check allows for.
	 */
	public static String getSubscriberId(Context context) {
		String result = "";
		if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			return result;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		result = tm.getSubscriberId();
		return result;
	}
	
	/**
	 * Calls getNetworkType afresh, so each call queries the system services again.
	 */
	public static boolean isWifi(Context context) 
	{
		NetworkType type = getNetworkType(context);
		if(type == NetworkType.TYPE_WIFI){
			return true;
		}
		return false;
	}
		
	/**
	 * True only for the 2G, 3G and 4G levels; Wi-Fi, disconnected and unknown all give false.
	 */
	public static boolean isMobileNetwork(Context context) 
	{
		NetworkType type = getNetworkType(context);
		if(type == NetworkType.TYPE_2G 
				|| type == NetworkType.TYPE_3G
				|| type == NetworkType.TYPE_4G){
			return true;
		}
		return false;
	}


}
