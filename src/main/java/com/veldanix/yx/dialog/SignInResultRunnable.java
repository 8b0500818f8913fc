/*
 * Handles a failed registration on the register dialog's handler. It clears the saved screenshot,
 * closes the progress dialog and reopens the register sign dialog. If the result is JSON with a
 * non-empty "title", it shows a tip dialog with the error message. Otherwise it reopens the
 * register dialog and reports the code and message to the sign-in callback.
 */
package com.veldanix.yx.dialog;

import android.text.TextUtils;

import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SignInResultRunnable implements Runnable {
    final SignInCallback callback;
    final String json;
    final String content;
    final int code;

    SignInResultRunnable(SignInCallback callback, String json, String content, int code) {
        this.callback = callback;
        this.json = json;
        this.content = content;
        this.code = code;
    }

    @Override
    public void run() {
        // Clearing the screenshot here means a failed registration keeps no saved image; on
        // success PostLoginRunnable saves it instead.
        callback.dialog.screenshot = null;
        DialogController.getInstance().dismissDialog();
        DialogController.getInstance().showSignDialog(callback.dialog.activity, DialogController.SIGN_TYPE.REG);
        // 注册失败，根据解析返回结果
        if (!TextUtils.isEmpty(json)) {
            JSONObject updateBean = null;
            try {
                updateBean = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unparsable JSON gives an empty title, which leads to the generic failure branch.
            String title = updateBean != null ? updateBean.optString("title") : "";
            if (!TextUtils.isEmpty(title)) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", title);
                map.put("content", content);
                // Type "2" marks the tip as coming from registration, while login uses "1".
                map.put("type", "2");
                DialogController.getInstance().showTipDialog(callback.dialog.activity, map);
            } else {
                DialogController.getInstance().showSignDialog(callback.dialog.activity, DialogController.SIGN_TYPE.REG);
                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), code, content);
            }
        } else {
            DialogController.getInstance().showSignDialog(callback.dialog.activity, DialogController.SIGN_TYPE.REG);
            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), code, content);
        }
    }
}
