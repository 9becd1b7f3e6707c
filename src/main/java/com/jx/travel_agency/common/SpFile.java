/*
 * Wraps one process-wide SharedPreferences instance, chosen by the first initSpFile call, with
 * typed getters and committing setters. It also saves and loads the declared fields of a whole
 * object by reflection, each under its field name. save writes each field through saveField;
 * getObjectFromSp builds a new instance and, field by field, reads text through getFieldFromSp and
 * converts it back with setValueToFiled. Before initSpFile runs, getters return their fallback and
 * put methods do nothing, while the reflective methods use sp directly and so need it set.
 * saveHistory keeps a comma-terminated list of entries in a single string key.
 */
package com.jx.travel_agency.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpFile {
	/**
	 * Static, so every caller in the process reads and writes the same preferences file.
	 */
	protected static SharedPreferences sp = null;
	/**
	 * Created together with sp; the put methods below call sp.edit() afresh instead.
	 */
	protected static SharedPreferences.Editor editor = null;

	/**
	 * Only the first call takes effect; a later call with a different spName keeps using the first
	 * file.
	 */
	public static void initSpFile(Context context, String spName) {
		if (sp == null) {
			sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
			editor = sp.edit();
		}
	}
	
	/**
	 * Removes every key in the file, including history lists and reflectively saved fields; does
	 * nothing before initSpFile.
	 */
	public static void clearData() {
		if(sp == null || sp.edit() == null) {
			return ;
		}
		sp.edit().clear().commit();
	}

	public static String getString(String filedName) {
		return sp != null ? sp.getString(filedName, "") : "";
	}

	public static int getInt(String filedName) {
		return sp != null ? sp.getInt(filedName, 0) : 0;
	}

	public static float getFloat(String filedName) {
		return sp != null ? sp.getFloat(filedName, 0f) : 0f;
	}

	public static long getLong(String filedName) {
		return sp != null ? sp.getLong(filedName, 0l) : 0l;
	}

	public static boolean getBoolean(String filedName) {
		return sp != null ? sp.getBoolean(filedName, false) : false;
	}

	/**
	 * Gives true for a missing key, but false when sp has not been initialised.
	 */
	public static boolean getTBoolean(String filedName) {
		return sp != null ? sp.getBoolean(filedName, true) : false;
	}

	/**
	 * Each put commits synchronously, and before initSpFile the value is silently dropped.
	 */
	public static void putString(String key, String value) {
		if(sp == null || sp.edit() == null) {
			return ;
		}
		sp.edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		if(sp == null || sp.edit() == null) {
			return ;
		}
		sp.edit().putInt(key, value).commit();
	}

	public static void putFloat(String key, float value) {
		if(sp == null || sp.edit() == null) {
			return ;
		}
		sp.edit().putFloat(key, value).commit();
	}

	public static void putLong(String key, long value) {
		if(sp == null || sp.edit() == null) {
			return ;
		}
		sp.edit().putLong(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		if(sp == null || sp.edit() == null) {
			return ;
		}
		sp.edit().putBoolean(key, value).commit();
	}

	public static void putObject(String key, Object value) {

	}

	/*********************** 基于反射写入field数据************************************/
	public static void save(Object object) throws IllegalArgumentException,
			IllegalAccessException {

		// getDeclaredFields returns only fields declared on the object's own class, not inherited
		// ones, and includes static fields too.
		Field[] fields = object.getClass().getDeclaredFields();

		for (Field field : fields) {
			// Each field is committed on its own, so an exception part-way leaves the earlier
			// fields already stored.
			saveField(field, sp, object);
		}
	}

	/****************** 基于反射读取实体属性*************************************/
	public static Object getObjectFromSp(Class<?> classzz)
			throws InstantiationException, IllegalAccessException {
		// Needs an accessible no-argument constructor. A NumberFormatException is an
		// IllegalArgumentException, so a stored value that cannot be parsed is logged and its
		// field keeps its default, as does a char with no stored text.
		Object object = classzz.newInstance();
		Field[] fields = object.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				setValueToFiled(
						field,
						object,
						getFieldFromSp(field, sp));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/******************************************* 基于反射写入field数据 **************************************************************/
	private static void saveField(Field field, SharedPreferences sp,
			Object object) throws IllegalArgumentException,
			IllegalAccessException {

		// setAccessible lets private fields be read.
		field.setAccessible(true);
		Class<?> fildType = field.getType();
		// char and Character are stored as their string form, and a null value is stored as the
		// text "null". Types not listed here are skipped.
		if (String.class == fildType || Character.class == fildType || char.class == fildType) {
			sp.edit()
					.putString(field.getName(), String.valueOf(field.get(object)))
					.commit();
		} else if (int.class == fildType || Integer.class == fildType) {
			// The cast unboxes, so a null Integer, Boolean, Long or Float field throws
			// NullPointerException here.
			sp.edit().putInt(field.getName(), (Integer) field.get(object)).commit();
		} else if (boolean.class == fildType || Boolean.class == fildType) {
			sp.edit().putBoolean(field.getName(), (Boolean) field.get(object))
					.commit();
		} else if (long.class == fildType || Long.class == fildType) {
			sp.edit().putLong(field.getName(), (Long) field.get(object)).commit();
		} else if (float.class == fildType || Float.class == fildType) {
			sp.edit().putFloat(field.getName(), (Float) field.get(object))
					.commit();
		}
	}

	/*********************************************************************** 基于反射设置属性值 *******************************************************/

	public static void setValueToFiled(Field field, Object object,
			String fieldValue) throws IllegalArgumentException,
			IllegalAccessException {
		// Converts the text from getFieldFromSp back to the field's type; a type with no branch,
		// Character included, leaves the field unchanged.
		field.setAccessible(true);
		Class<?> fieldType = field.getType();
		if (int.class == fieldType || Integer.class == fieldType) {
			// parseInt throws NumberFormatException on text such as "12.5"; getObjectFromSp
			// catches it. Short and double fields get no text from getFieldFromSp, so their parse
			// fails the same way.
			Integer value = Integer.parseInt(fieldValue);
			field.set(object, value);
		} else if (String.class == fieldType) {
			field.set(object, fieldValue);
		} else if (long.class == fieldType || Long.class == fieldType) {
			Long value = Long.parseLong(fieldValue);
			field.set(object, value);
		} else if (float.class == fieldType || Float.class == fieldType) {
			Float value = Float.parseFloat(fieldValue);
			field.set(object, value);
		} else if (short.class == fieldType || Short.class == fieldType) {
			Short value = Short.parseShort(fieldValue);
			field.set(object, value);
		} else if (double.class == fieldType || Double.class == fieldType) {
			Double value = Double.parseDouble(fieldValue);
			field.set(object, value);
		} else if (char.class == fieldType) {
			// The first character of the stored text is used, so an empty value throws here and
			// getObjectFromSp leaves the field at its default.
			Character value = fieldValue.charAt(0);
			field.set(object, value);
		} else if (Date.class == fieldType) {
			// Text not matching this pattern is logged inside this method and the field is left as
			// it was.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(fieldValue);
				field.set(object, date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (boolean.class == fieldType || Boolean.class == fieldType) {
			// Any text other than "true", ignoring case, gives false.
			field.set(object, Boolean.parseBoolean(String
					.valueOf(fieldValue)));
		}
	}

	/********************************************* 基于反射取出属性值 ********************************************************************************/
	private static String getFieldFromSp(Field field, SharedPreferences sp) {
		field.setAccessible(true);
		Class<?> fildType = field.getType();

		// Returns every value as text for setValueToFiled to parse: an int stored as 42 comes back
		// as "42", and a missing int key gives "0".
		if (String.class == fildType || Character.class == fildType || char.class == fildType) {
			return sp.getString(field.getName(), "");
		} else if (int.class == fildType || Integer.class == fildType) {
			return String.valueOf(sp.getInt(field.getName(), 0));
		} else if (boolean.class == fildType || Boolean.class == fildType) {
			return String.valueOf(sp.getBoolean(field.getName(), false));
		} else if (long.class == fildType || Long.class == fildType) {
			return String.valueOf(sp.getLong(field.getName(), 0));
		} else if (float.class == fildType || Float.class == fildType) {
			return String.valueOf(sp.getFloat(field.getName(), 0));
		}
		return "";
	}

	/**
	 * 将记录插入到指定字段的逗号分隔历史记录开头（已存在则不重复保存）
	 */
	public static void saveHistory(String saveStr,String spField) {
		// Puts the newest entry first and never limits the length. For example, history "b,a,"
		// saving "c" gives "c,b,a,", while saving "a" leaves it unchanged. Whole entries are
		// compared, so "ab," doesn't hold "b".
		String longhistory = getString(spField);
		// The leading comma lets the first entry match too: for history "a,b," and saveStr "a",
		// the search for ",a," runs on ",a,b,".
		if (!("," + longhistory).contains("," + saveStr + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, saveStr + ",");
			// Written through putString, so nothing is saved before initSpFile.
			putString(spField, sb.toString());
		}
	}

}
