/*
 * Loads the pay page from the dialog's parameters in a WebView with JavaScript on. The close
 * button dismisses the dialog and asks the server about the order through ApiClient.queryOrder.
 * Both query outcomes are moved onto the main thread through PayCentreManager. A success response
 * reports the order id as a success; an error reports PAY_FAIL with the server message to the pay
 * callback.
 */
package com.veldanix.pay.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.dialog.BaseDialog;
import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.bean.ErrorCode;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.result.CallbackRegistry;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * The order's pay page ("url", sent with the "referrer" when there is one). Closing it asks the
 * server about the order ("order_id"): paid reports success to the pay callback, anything else a
 * failure.
 */
public class WxWebPayDialog extends BaseDialog {
    private final Activity activity;

    public WxWebPayDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "pay_dialog_wx_web_pay"));
        WebView webView = findViewById(ResourceUtil.getViewId(activity, "pay_wv_pay"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        Map<String, Object> params = getParams();
        // String.valueOf turns a missing "url" into the text "null" rather than throwing.
        String url = String.valueOf(params.get("url"));
        Object referrer = params.get("referrer");
        // The Referer header is sent only when the referrer is present and non-empty after
        // toString.
        if (referrer != null && !TextUtils.isEmpty(referrer.toString())) {
            webView.loadUrl(url, Collections.singletonMap("Referer", referrer.toString()));
        } else {
            webView.loadUrl(url);
        }
        findViewById(ResourceUtil.getViewId(activity, "pay_iv_pay_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogController.getInstance().dismissDialog();
                // The dialog is dismissed first; order_id is read from the parameters at click
                // time and passed as text.
                checkOrder(String.valueOf(getParams().get("order_id")));
            }
        });
    }

    private void checkOrder(final String orderId) {
        ApiClient.getInstance().queryOrder(activity, orderId, new StatusCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                PayCentreManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any success answer from queryOrder is reported as success for this order
                        // id; the response data is not inspected here.
                        PayCentreManager.getInstance().notifyAccountSuccess(orderId);
                    }
                });
            }

            @Override
            public void onError(int code, final String msg, String others) {
                PayCentreManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server message goes with PAY_FAIL to the registered pay callback;
                        // the server's own code is not passed on.
                        PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getPayCallback(), ErrorCode.PAY_FAIL, msg);
                    }
                });
            }
        });
    }
}
