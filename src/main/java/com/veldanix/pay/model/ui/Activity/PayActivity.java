/*
 * Shows the current PayOrder from PayCentreManager and lets the user pick a channel among those
 * listed in the "payChannel" extra. On confirm it asks ApiClient to create the order. Either
 * outcome finishes this activity first. On success, the reply's url, referrer and order_id go to
 * DialogController's web pay dialog on the manager's activity. On failure, the code and message go
 * to the pay callback from CallbackRegistry. The channel field is the one piece of state shared by
 * select, onClick and the order call.
 */
package com.veldanix.pay.model.ui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.bean.ErrorCode;
import com.veldanix.pay.model.bean.PayOrder;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.result.CallbackRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Channel choice for the current order among the "payChannel" extra (alipay, wechat). Confirm
 * creates the order on the server and opens its pay page; back gives the payment up.
 */
public class PayActivity extends Activity implements View.OnClickListener {
    private View aliRow;
    private View wechatRow;
    private ImageView aliCheck;
    private ImageView wechatCheck;
    private View backView;
    private View confirmButton;
    /**
     * After onCreate this is always "alipay" or "wechat", and it is set only through select.
     */
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "pay_activity_pay"));
        PayOrder order = PayCentreManager.getInstance().getBaseInfo().payOrder;
        ((TextView) findViewById(ResourceUtil.getViewId(this, "yw_pay_acc"))).setText(order.getProductId());
        ((TextView) findViewById(ResourceUtil.getViewId(this, "yw_pay_product"))).setText(order.getExtra());
        ((TextView) findViewById(ResourceUtil.getViewId(this, "yw_pay_price"))).setText(order.getProductName() + "元");
        aliRow = findViewById(ResourceUtil.getViewId(this, "yw_pay_ali_rl"));
        wechatRow = findViewById(ResourceUtil.getViewId(this, "yw_pay_wechat_rl"));
        aliCheck = findViewById(ResourceUtil.getViewId(this, "yw_pay_ali_check"));
        wechatCheck = findViewById(ResourceUtil.getViewId(this, "yw_pay_wechat_check"));
        backView = findViewById(ResourceUtil.getViewId(this, "yw_pay_back"));
        confirmButton = findViewById(ResourceUtil.getViewId(this, "yw_pay_confirm"));
        // A row is shown only when its channel is listed. The default selection is alipay when
        // listed; otherwise it is wechat, even when wechat is not listed either.
        ArrayList<String> channels = getIntent().getStringArrayListExtra("payChannel");
        aliRow.setVisibility(channels.contains("alipay") ? View.VISIBLE : View.GONE);
        wechatRow.setVisibility(channels.contains("wechat") ? View.VISIBLE : View.GONE);
        select(channels.contains("alipay") ? "alipay" : "wechat");
        aliRow.setOnClickListener(this);
        wechatRow.setOnClickListener(this);
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Updates the field and both check icons together, so the ticks always match the channel that
     * confirm will send.
     */
    private void select(String channel) {
        this.channel = channel;
        aliCheck.setImageResource(ResourceUtil.getDrawableId(this,
                "alipay".equals(channel) ? "yw_login_user_selected" : "yw_login_user_default"));
        wechatCheck.setImageResource(ResourceUtil.getDrawableId(this,
                "wechat".equals(channel) ? "yw_login_user_selected" : "yw_login_user_default"));
    }

    @Override
    public void onClick(View v) {
        if (v == aliRow) {
            select("alipay");
        } else if (v == wechatRow) {
            select("wechat");
        } else if (v == backView) {
            onBackPressed();
        } else if (v == confirmButton) {
            // Disabled so a second tap cannot start a second order. It is never re-enabled,
            // because both outcomes finish the activity.
            confirmButton.setEnabled(false);
            StatusCallback<JSONObject> callback = new StatusCallback<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject data) {
                    // The reply arrives through the callback, so the activity work is posted to
                    // the UI thread with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> params = new HashMap<>();
                            params.put("url", data.optString("url"));
                            params.put("referrer", data.optString("referrer"));
                            params.put("order_id", data.optString("order_id"));
                            // The activity finishes before the dialog opens, and the dialog is
                            // shown on the manager's activity rather than this closing one.
                            finish();
                            DialogController.getInstance().showWxWebPayDialog(PayCentreManager.getInstance().getActivity(), params);
                        }
                    });
                }

                @Override
                public void onError(final int code, final String msg, String others) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getPayCallback(), code, msg);
                        }
                    });
                }
            };
            // WeChat has its own create call. Every other value, alipay included, goes through
            // createPayOrder.
            if ("wechat".equals(channel)) {
                ApiClient.getInstance().createWeChatOrder(this, channel, callback);
            } else {
                ApiClient.getInstance().createPayOrder(this, channel, callback);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back, from the on-screen view or the system key, counts as a cancelled payment and
        // reports PAY_FAIL to the pay callback.
        finish();
        PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getPayCallback(), ErrorCode.PAY_FAIL, "取消支付");
    }
}
