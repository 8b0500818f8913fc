/*
 * Wraps one named SharedPreferences file. A single editor, created in the constructor, is reused
 * for every save.
 */
package com.veldanix.pay.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述：SharedPreferences存储工具类
 */

public class PreferenceStore {
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public PreferenceStore(Context context, String filename) {
		this.context = context;
		preferences = this.context.getSharedPreferences(filename,
				Context.MODE_APPEND);
		editor = preferences.edit();
	}

	/**
	 * Null keys are ignored. commit writes synchronously on the calling thread, so getString sees
	 * the value straight away.
	 */
	public void saveString(String key, String value) {
		if (key != null) {
			editor.putString(key, value);
			editor.commit();
		}
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

}
