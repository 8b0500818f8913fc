/*
 * Leaves handleResult empty, so the base class's logging is the only effect.
 */
package com.veldanix.yx.model.net;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 用于无需处理响应结果的请求
 */
public class NoopResponseCallback extends BaseResponseCallback {

    @Override
    public void handleResult(Bundle bundle, JSONObject jsonObject) {

    }
}
