/*
 * Stateless static helpers: a network check, the app files directory, device identifiers and a
 * build description, a pseudo-unique ID built from build fields, spannable text builders, and a
 * process name read from /proc.
 */
package com.dorbetia.publib.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class Util {
	/**
	 * True as soon as any network the system reports is CONNECTED; a null array or no connected
	 * entry gives false.
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
		if(allNetworkInfo != null){
			for(NetworkInfo ni : allNetworkInfo){
				if(ni.getState() == NetworkInfo.State.CONNECTED){
					return(true);
				}
			}
		}
		return(false);
	}

	/**
	 * Absolute path of the app's private internal files directory.
	 */
	public static String getAppStoreDir(Context context){
		return(context.getFilesDir().getAbsolutePath());
	}

	/**
	 * Only below API 23, and only with READ_PHONE_STATE granted, is the telephony device ID read;
	 * otherwise this returns an empty string.
	 */
	public static String getLocalDeviceId(Context context){
		String deviceId = "";
		if(Build.VERSION.SDK_INT < 23){
			if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return deviceId;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}

	/**
	 * Returns Build.ID, the build's ID string, not a per-device hardware serial.
	 */
	public static String getSerialNumber(){
		String serialNumber = Build.ID;
		return serialNumber;
	}

	public static String getPhoneInfo(){
		String deviceInfo = "";
		deviceInfo += ("Product: " + Build.PRODUCT);
		deviceInfo += (", CPU_ABI: " + Build.CPU_ABI);
		deviceInfo += (", TAGS: " + Build.TAGS);
		// VERSION_CODES.BASE is the constant 1, not the device's SDK level; SDK and
		// VERSION.RELEASE carry that.
		deviceInfo += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
		deviceInfo += (", MODEL: " + Build.MODEL);
		deviceInfo += (", SDK: " + Build.VERSION.SDK);
		deviceInfo += (", VERSION.RELEASE: " + Build.VERSION.RELEASE);
		deviceInfo += (", DEVICE: " + Build.DEVICE);
		deviceInfo += (", DISPLAY: " + Build.DISPLAY);
		deviceInfo += (", BRAND: " + Build.BRAND);
		deviceInfo += (", BOARD: " + Build.BOARD);
		deviceInfo += (", FINGERPRINT: " + Build.FINGERPRINT);
		deviceInfo += (", ID: " + Build.ID);
		deviceInfo += (", MANUFACTURER: " + Build.MANUFACTURER);
		deviceInfo += (", USER: " + Build.USER);
		return deviceInfo;
	}

	/**
	 * Builds a UUID from two hash codes: one from "35" followed by thirteen digits, each being a
	 * build field's length mod 10 (a BOARD of length 7 gives 7), and one from Build.SERIAL read by
	 * reflection.
	 */
	public static String getUniquePsuedoID(){
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
		                        + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
		                        + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
		String serial = null;
		try{
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();
			// Returns inside the try on success; a missing field or a null SERIAL throws and falls
			// through to the catch.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch(Exception e){
			// Fallback value, so the catch path still yields a stable UUID from the build-field
			// digits alone.
			serial = "serial";
		}
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	}

	/**
	 * text1 and then text2 are appended, each coloured over its whole length with its own colour.
	 */
	public static SpannableStringBuilder getColorText(String text1, int color1, String text2, int color2){
		SpannableStringBuilder builder = new SpannableStringBuilder();

		SpannableString spannableString = new SpannableString(text1);
		ForegroundColorSpan span1 = new ForegroundColorSpan(color1);
		spannableString.setSpan(span1, 0, text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(spannableString);

		SpannableString spannableString2 = new SpannableString(text2);
		ForegroundColorSpan styleSpan = new ForegroundColorSpan(color2);
		spannableString2.setSpan(styleSpan, 0, text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(spannableString2);

		return builder;
	}

	/**
	 * start and end must lie within text, since setSpan throws IndexOutOfBoundsException
	 * otherwise; style can be any span object.
	 */
	public static SpannableStringBuilder getStyleText(String text, int start, int end, Object style){
		SpannableStringBuilder builder = new SpannableStringBuilder();

		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(style, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(spannableString);
		return builder;
	}

	/**
	 * The first line of /proc/<pid>/cmdline holds the process name; trim also removes trailing NUL
	 * characters, since they fall below space. Any error gives null, and the reader is closed in
	 * the finally block on every path.
	 */
	public static String getProcessName(int pid){
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			if(!TextUtils.isEmpty(processName)){
				processName = processName.trim();
			}
			return processName;
		} catch(Throwable throwable){
			throwable.printStackTrace();
		} finally{
			try{
				if(reader != null){
					reader.close();
				}
			} catch(IOException exception){
				exception.printStackTrace();
			}
		}
		return null;
	}
}
