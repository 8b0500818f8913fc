/*
 * Concrete wrapper whose onResult ignores the code, message and data.
 */
package com.veldanix.unionSdk.union.okhttp;

import android.os.Bundle;

import org.json.JSONObject;

public class DefaultOkHttpCallback extends OkHttpCallbackWrapper {

    @Override
    public void onResult(Bundle bundle, JSONObject data) {

    }
}
