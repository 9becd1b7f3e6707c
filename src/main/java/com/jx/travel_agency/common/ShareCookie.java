/*
 * Keeps a few app-wide values (a login flag, a QR code string, an IP string and an app key) in one
 * private SharedPreferences file named by COOKIE_FILE, and keeps a User object serialized into a
 * separate private app file named by USER_INFO. Each accessor looks the preferences up again
 * through the application context, so nothing is cached between calls. Setters use commit, which
 * writes synchronously before returning, and getters fall back to false or an empty string when a
 * key is absent.
 */
package com.jx.travel_agency.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.bean.User;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ShareCookie {

	private static final String COOKIE_FILE = "save_value";
	private final static String SATEL_LITE_MENU_IS_OPEN = "SATEL_LITE_MENU_IS_OPEN";

	private static final String USER_INFO = "user_infos";

	/**
	 * Returns false when isLogin has never stored a value in this file.
	 */
	public static boolean getLogin() {
		SharedPreferences cookie = BaseApplication.getAppContext()
				.getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE);
		return cookie.getBoolean("login", false);
	}

	/**
	 * Stores the flag that getLogin reads; commit blocks until the value is written.
	 */
	public static void isLogin(boolean login) {
		SharedPreferences cookie = BaseApplication.getAppContext()
				.getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cookie.edit();
		editor.putBoolean("login", login);
		editor.commit();
	}

	public static String getQrcode() {
		SharedPreferences cookie = BaseApplication.getAppContext()
				.getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE);
		return cookie.getString("qrcode", "");
	}

	public static void setQrcode(String code) {
		SharedPreferences cookie = BaseApplication.getAppContext()
				.getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cookie.edit();
		editor.putString("qrcode", code);
		editor.commit();
	}

	
	public static String getIP() {
		SharedPreferences cookie = BaseApplication.getAppContext()
				.getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE);
		return cookie.getString("ip", "");
	}

	public static void setIP(String ip) {
		SharedPreferences cookie = BaseApplication.getAppContext()
				.getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cookie.edit();
		editor.putString("ip", ip);
		editor.commit();
	}
	
	public static void saveAppkey(String orderId) {
		SharedPreferences cookie = BaseApplication.getAppContext()
				.getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cookie.edit();
	}
	public static String getAppkey() {
		SharedPreferences cookie = BaseApplication.getAppContext()
				.getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE);
		return cookie.getString("appkey", "");
	}
	/**
	 * 保存用户登录信息
	 */
	public static boolean saveUserInfo(User entity) {
		// r turns true only after writeObject returns, so an IOException while opening or writing
		// gives false, and a null entity writes nothing and also gives false.
		boolean r = false;
		if (entity != null) {
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				// Private mode, so each save replaces the previous file.
				fos = BaseApplication.getAppContext().openFileOutput(USER_INFO, Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				// User must be Serializable, or writeObject throws NotSerializableException, which
				// is an IOException, so the method returns false.
				oos.writeObject(entity);
				r = true;
			} catch (IOException e) {
			}
			// Only the file stream is closed here; a close failure is logged but does not change
			// the result.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return r;
	}
	/**
	 * 获取用户登录信息
	 */
	public static User getUserInfo() {
		User entity = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			// Reads back what saveUserInfo wrote; a missing file, unreadable data or an
			// incompatible stored class is logged and leaves entity null, so callers must handle
			// null.
			fis = BaseApplication.getAppContext().openFileInput(USER_INFO);
			ois = new ObjectInputStream(fis);
			entity = (User) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Prints a marker to standard output when nothing could be loaded, then still returns the
		// null.
		if (entity==null) {
			System.out.println("NNULL");
		}
		return entity;
	}
	
}
