/*
 * Gathers device identifiers and stores string settings through the Context given to the
 * constructor. GetDeveiceTip tries the Android ID, then the IMEI, then the Wi-Fi MAC, and returns
 * the first one that is non-null and non-empty. Only when all three are missing does it hash them
 * together with GetPseudoUD into an upper-case MD5 hex string. SaveDataToAnroid and
 * GetDataToAndroid write and read single string values in private shared preferences.
 */
package eldetia;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LayaConfig {
	public static String Save_File_Name = "data_file";
	public Context context = null;
	public static String TAG = "game";

	public LayaConfig(Context context) {
		this.context = context;
	}

	public String getSystemModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * get IMEI
	 */
	public String GetIMEI() {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getDeviceId();

	}

	/**
	 * Builds a 15-character string: "35" followed by one digit per Build field, each digit being
	 * that field's length mod 10; for example, a six-character BRAND contributes 6 and a
	 * twelve-character one contributes 2.
	 */
	public String GetPseudoUD() {
		return "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);
	}

	/**
	 * 获取 Android Id
	 */
	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * get Mac Address
	 */
	public String getWifiMac() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();

	}

	public String GetDeveiceTip() {
		String id = getAndroidId();

		if (null != id && id.length() > 0) {
			return id;
		}

		String imei = GetIMEI();
		if (null != imei && imei.length() > 0) {
			return imei;
		}

		String mac = getWifiMac();
		if (null != mac && mac.length() > 0) {
			return mac;
		}

		// Fall back to an MD5 hash of all identifiers combined
		String text = id + imei + mac + GetPseudoUD();

		MessageDigest digest = null;

		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] buff = text.getBytes();
		digest.update(buff, 0, text.length());

		byte[] md5 = digest.digest();

		String md5Val = new String();

		// Each byte becomes two hex digits: 0x0A masks to 10, which is at most 0xF, so a "0" goes
		// before "a" to give "0a"; a byte of -1 masks to 255 and gives "ff" with no padding, so
		// the 16-byte digest yields 32 characters.
		for (int i = 0; i < md5.length; i++) {
			int unsignedByte = md5[i] & 0xFF;
			if (unsignedByte <= 0xF) {
				md5Val += "0";
			}
			md5Val += Integer.toHexString(unsignedByte);
		}

		return md5Val.toUpperCase();

	}

	public void SaveDataToAnroid(String key, String value) {
		try {
			// The file name here is a literal that equals the initial Save_File_Name, which
			// GetDataToAndroid reads through the field, so the two stay paired only while that
			// field keeps its value.
			SharedPreferences sp = context.getSharedPreferences("data_file",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			// commit writes synchronously, so the value is stored before the log line runs; any
			// exception is logged and dropped.
			editor.commit();

			Log.e("SaveDataToAnroid   :", key + ",\t\t:" + value);
		} catch (Exception e) {
			Log.e("SaveDataToAnroid", e.toString());
		}

	}

	/**
	 * Returns def when the key is absent or when reading throws; the empty-string start value is
	 * always overwritten.
	 */
	public String GetDataToAndroid(String key, String def) {
		String data = "";
		try {
			SharedPreferences sp = context.getSharedPreferences(Save_File_Name,
					Context.MODE_PRIVATE);
			data = sp.getString(key, def);
		} catch (Exception e) {
			data = def;

			Log.e("GetDataToAndroid", e.toString());
		}
		return data;

	}

}
