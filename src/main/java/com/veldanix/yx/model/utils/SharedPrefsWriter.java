/*
 * Writes string values into one SharedPreferences file, named by the constructor's key argument.
 */
package com.veldanix.yx.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsWriter {

    private Context context;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public SharedPrefsWriter(Context context, String key) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(key, 32768);
        // One editor is created here and reused for every save.
        this.editor = this.prefs.edit();
    }

    public void saveString(String key, String value) {
        if (key != null) {
            this.editor.putString(key, value);
            // commit writes synchronously. A null key is skipped, and a null value removes the
            // key.
            this.editor.commit();
        }
    }
}
