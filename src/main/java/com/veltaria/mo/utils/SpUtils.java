/*
 * Static wrappers that read and write SharedPreferences in private mode. Most methods take the
 * preference file name as a parameter and save with commit. putPref and getPref always use the
 * file named "point" and pick the typed editor or getter from the runtime class of the value or
 * default. putPref saves through ApplyCompat, which calls Editor.apply by reflection when that
 * method exists and commits otherwise.
 */
package com.veltaria.mo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharedPreferences工具类
 *
 */
public class SpUtils {

	/**
	 * Gets a long value from the specified SharedPreferences.
	 *
	 * @param context
	 *            the context
	 * @param sharedPerference
	 *            the shared perference
	 * @param sharePerferenceKey
	 *            the share perference key
	 * @return the value, 0 if absent
	 */

	public static long getLongPref(Context context, String sharedPerference, String sharePerferenceKey) {

		SharedPreferences sp = context.getSharedPreferences(sharedPerference,
				Context.MODE_PRIVATE);
		long count = sp.getLong(sharePerferenceKey, 0);
		return count;
	}

	/**
	 * Put a key/value pair into a SharedPreferences.
	 *
	 * @param context
	 *            the context
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void putPref(Context context, String key, Object value) {
		SharedPreferences pref = context.getSharedPreferences(
				"point", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Types other than the five listed are stored as their toString text, so reading them back
		// needs a String default.
		if (value instanceof String)
			editor.putString(key, (String) value);
		else if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Float)
			editor.putFloat(key, (Float) value);
		else if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else
			editor.putString(key, value.toString());
		ApplyCompat.applyEditor(editor);
	}

	public static void putIntPref(Context context, String prefix, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(
				prefix, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes synchronously and blocks until the save finishes, unlike the apply path
		// used by putPref.
		editor.commit();
	}

	public static void putLongPref(Context context, String prefix, String key, long value) {
		SharedPreferences pref = context.getSharedPreferences(
				prefix, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putStringPref(Context context, String prefix, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(
				prefix, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}



	public static void putBooleanPref(Context context, String prefix, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(
				prefix, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static int getIntPref(Context context, String prefix, String key, int defValue) {
		SharedPreferences pref = context.getSharedPreferences(prefix, Context.MODE_PRIVATE);

		return pref.getInt(key, defValue);
	}

	/**
	 * Gets the SharedPreferences of specified key.
	 *
	 * @param context
	 *            the context
	 * @param key
	 *            the key
	 * @param defValue
	 *            the def value
	 * @return the pref
	 */
	public static Object getPref(Context context, String key, Object defValue) {
		SharedPreferences pref = context.getSharedPreferences(
				"point", Context.MODE_PRIVATE);
		// The class of defValue decides which getter runs, so it must match the stored type, or
		// SharedPreferences throws ClassCastException; a null default or an unlisted type returns
		// null without reading.
		if (defValue instanceof String)
			return pref.getString(key, (String) defValue);
		else if (defValue instanceof Integer)
			return pref.getInt(key, (Integer) defValue);
		else if (defValue instanceof Boolean)
			return pref.getBoolean(key, (Boolean) defValue);
		else if (defValue instanceof Float)
			return pref.getFloat(key, (Float) defValue);
		else if (defValue instanceof Long)
			return pref.getLong(key, ((Long) defValue).longValue());
		else if (defValue instanceof Double) {
			// Doubles have no native preference type and are read as strings, with the default's
			// text as fallback, e.g. 1.5 becomes "1.5".
			return pref.getString(key, defValue + "");
		}
		return null;
	}

	public static String getStringPref(Context context, String prefix, String key, String defValue) {
		SharedPreferences pref = context.getSharedPreferences(
				prefix, Context.MODE_PRIVATE);
		return pref.getString(key, defValue);

	}

	public static boolean getBooleanPref(Context context, String prefix, String key, boolean defValue) {
		SharedPreferences pref = context.getSharedPreferences(prefix, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defValue);
	}

	/**
	 * This class is for compatitivity.
	 */
	private static class ApplyCompat {
		/** The Constant applyMethod. */
		private static final Method applyMethod = findApplyMethod();

		/**
		 * Find apply method.
		 *
		 * @return the method
		 */
		private static Method findApplyMethod() {
			// Looks up apply once when the class loads; null means the Editor class has no such
			// method.
			try {
				Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				// fall through
			}
			return null;
		}

		/**
		 * Use Editor.apply() when it is available.
		 *
		 * @param editor
		 *            the editor
		 */
		public static void applyEditor(SharedPreferences.Editor editor) {
			// Any reflection failure falls through to commit, so the value is still saved.
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException unused) {
			} catch (IllegalAccessException unused) {
			} catch (InvocationTargetException unused) {
			}
			editor.commit();
		}
	}
}
