/*
 * Shows the session's current order and the pay channels the server offered, lets the player pick
 * Alipay or WeChat, creates the order for that channel and opens the screen the reply calls for.
 * The order comes from the session's currentOrder, so that must be set before the page opens. The
 * session's paying flag is raised when ordering starts and lowered on failure or cancel. The back
 * button, the back key and a failed order each report a failure to the pay callback and close the
 * page.
 */
package com.veldanix.yx.model.ui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.bean.ErrorCode;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.pay.IpaynowMiniPayManager;
import com.veldanix.yx.model.ui.pay.IpaynowPayManager;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付页：列出服务端给的支付方式（extra "payChannel"），创建所选方式的订单，再交给扫码、微信H5、网页或现在支付。
 * 结果由这些支付界面经 onPaySuccess / dispatchFailure 报给支付回调，并由它们关闭本页。
 */
public class PayActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the first offered name containing "ali", and the first containing "wechat" or "wx".
     * Each stays null when no name matches, which hides its row.
     */
    private String aliChannel;
    private String wechatChannel;
    /**
     * The channel name confirm will order with. It is null when nothing was offered, and confirm
     * then does nothing.
     */
    private String selected;
    private ImageView aliCheck;
    private ImageView wechatCheck;
    private View backView;
    private View confirmView;
    /**
     * Set in startPay when an Ipaynow manager is started, so onDestroy releases only the manager
     * this page used.
     */
    private boolean ipaynow;
    private boolean ipaynowMini;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "yw_activity_pay"));
        UserInfo session = SdkSessionManager.getInstance().getSession();
        OrderInfo order = session.currentOrder;
        ((TextView) find("yw_pay_acc")).setText("账号：" + order.getUserName());
        ((TextView) find("yw_pay_product")).setText("商品：" + order.getProductName());
        ((TextView) find("yw_pay_price")).setText("金额：" + order.getPrice() + "元");
        aliCheck = (ImageView) find("yw_pay_ali_check");
        wechatCheck = (ImageView) find("yw_pay_wechat_check");
        backView = find("yw_pay_back");
        confirmView = find("yw_pay_confirm");

        ArrayList<String> channels = getIntent().getStringArrayListExtra("payChannel");
        if (channels != null) {
            for (String channel : channels) {
                // A name containing "ali" is claimed for Alipay before the WeChat test runs. For
                // ["alipay_h5", "wxpay", "alipay"], Ali gets alipay_h5, WeChat gets wxpay and the
                // second Ali name is skipped.
                if (channel.contains("ali") && aliChannel == null) {
                    aliChannel = channel;
                } else if ((channel.contains("wechat") || channel.contains("wx")) && wechatChannel == null) {
                    wechatChannel = channel;
                }
            }
        }
        showRow("yw_pay_ali_rl", aliChannel);
        showRow("yw_pay_wechat_rl", wechatChannel);
        // WeChat is preselected when offered, otherwise Alipay; with neither, select(null) marks
        // both rows unselected.
        select(wechatChannel != null ? wechatChannel : aliChannel);
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    private View find(String id) {
        return findViewById(ResourceHelper.getIdId(this, id));
    }

    private void showRow(String id, String channel) {
        View row = find(id);
        row.setVisibility(channel == null ? View.GONE : View.VISIBLE);
        // The listener is set even on a hidden row, but a GONE view receives no taps.
        row.setOnClickListener(this);
    }

    private void select(String channel) {
        selected = channel;
        aliCheck.setImageResource(ResourceHelper.getDrawableId(this,
                channel != null && channel.equals(aliChannel) ? "yw_pay_selected" : "yw_pay_unselected"));
        wechatCheck.setImageResource(ResourceHelper.getDrawableId(this,
                channel != null && channel.equals(wechatChannel) ? "yw_pay_selected" : "yw_pay_unselected"));
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            cancel();
        } else if (v == confirmView) {
            // isFastClick shares one timestamp across the SDK's taps, so a confirm within 500 ms
            // of any tap that passed is dropped.
            if (selected == null || CommonUtils.isFastClick()) {
                return;
            }
            createOrder();
        } else if (v == find("yw_pay_ali_rl")) {
            select(aliChannel);
        } else if (v == find("yw_pay_wechat_rl")) {
            select(wechatChannel);
        }
    }

    private void createOrder() {
        // paying stays true on success, since the pay screens opened from startPay report the
        // result; only an order error or a cancel lowers it here.
        SdkSessionManager.getInstance().getSession().paying = true;
        DialogController.getInstance().showDelayedToast("下单中...");
        ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data) {
                // Both outcomes go through postToMain before touching dialogs or finishing the
                // activity.
                SdkSessionManager.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideDelayedToast();
                        startPay(data);
                    }
                });
            }

            @Override
            public void onError(final int code, final String message, String body) {
                SdkSessionManager.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideDelayedToast();
                        SdkSessionManager.getInstance().getSession().paying = false;
                        // The server's code and message go to the pay callback unchanged, and the
                        // page closes instead of offering a retry.
                        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), code, message);
                        finish();
                    }
                });
            }
        };
        if (selected.equals(aliChannel)) {
            NetworkManager2.getInstance().createAlipayOrder(this, selected, callback);
        } else if (CommonUtils.isWeChatInstalled(this)) {
            NetworkManager2.getInstance().createWechatOrder(this, selected, callback);
        } else {
            // 未装微信时用扫码支付
            NetworkManager2.getInstance().createQrCodeOrder(this, selected, callback);
        }
    }

    /** The order reply decides the pay screen: a QR code, a WeChat H5 page, an Ipaynow pay string, or a page. */
    private void startPay(JSONObject data) {
        SdkSessionManager.getInstance().getSession().currentOrder.setOrderId(data.optString("order_id"));
        Map<String, Object> params = new HashMap<>();
        // Reply fields are tried in the order code, referrer, payData, and only then url. A reply
        // with both code and url opens the QR dialog and ignores url.
        if (!TextUtils.isEmpty(data.optString("code"))) {
            params.put("code", data.optString("code"));
            // second defaults to "0" when the reply omits it.
            params.put("second", data.optString("second", "0"));
            DialogController.getInstance().showQrCodeDialog(this, params);
        } else if (!TextUtils.isEmpty(data.optString("referrer"))) {
            params.put("url", data.optString("url"));
            params.put("referrer", data.optString("referrer"));
            DialogController.getInstance().showWechatH5PayDialog(this, params);
        } else if (!TextUtils.isEmpty(data.optString("payData"))) {
            // Only mini "1" picks the mini-program manager; any other value, or a missing field,
            // uses the plain Ipaynow manager.
            if ("1".equals(data.optString("mini"))) {
                ipaynowMini = true;
                IpaynowMiniPayManager.getInstance().init(this);
                IpaynowMiniPayManager.getInstance().pay(data.optString("payData"));
            } else {
                ipaynow = true;
                IpaynowPayManager.getInstance().init(this);
                IpaynowPayManager.getInstance().pay(data.optString("payData"));
            }
        } else {
            // Also reached when the reply has none of the fields, in which case the web dialog
            // gets optString's "" as its url.
            DialogController.getInstance().showUrlWebDialog(this, data.optString("url"));
        }
    }

    private void cancel() {
        SdkSessionManager.getInstance().getSession().paying = false;
        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), ErrorCode.PAY_FAIL, "取消支付");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            // Returning true consumes the key, so the activity's own back handling doesn't also
            // run after cancel.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (ipaynow) {
            IpaynowPayManager.getInstance().destroy();
        }
        if (ipaynowMini) {
            IpaynowMiniPayManager.getInstance().destroy();
        }
        super.onDestroy();
    }
}
