/*
 * Starts a payment through the IpaynowPlugin with the plugin's default loading view and maps the
 * plugin's result code onto the SDK pay callback. Code "00" is success. When the session asks for
 * order sync, queryPayResult fetches the order from the server and copies money, goods and report
 * state into the session before reporting success; otherwise success is reported at once. Codes
 * "01", "02", "03" and any other code are dispatched as failures with code -4. init must run
 * before pay, destroy or queryPayResult, because all of them use the plugin and activity it
 * stores.
 */
package com.veldanix.yx.model.ui.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.login.NetworkManager2;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

import org.json.JSONObject;

/**
 * 现在支付
 */
public class IpaynowPayManager {

    private Activity activity;
    private IpaynowPlugin plugin;
    private IpaynowLoading loadingView;

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * object.
     */
    private volatile static IpaynowPayManager instance;

    private IpaynowPayManager() {

    }

    public static IpaynowPayManager getInstance() {
        if (instance == null) {

            // The lock is taken on IpaynowMiniPayManager.class, so creation here and in that class
            // share one monitor.
            synchronized (IpaynowMiniPayManager.class) {

                if (instance == null) {

                    instance = new IpaynowPayManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        plugin = IpaynowPlugin.getInstance().init(activity);
        plugin.unCkeckEnvironment();
        // The default loading view is fetched once here and reused by every startPay call.
        loadingView = plugin.getDefaultLoading();
    }

    /**
     * 发起支付
     *
     * @param payData
     */
    public void pay(String payData) {
        startPay(payData);
    }

    private void startPay(String payData) {
        // The whole pay data string is logged at error level before the plugin call.
        GameLog.error("pay data\uff1a" + payData);
        plugin.setCustomLoading(loadingView)
                .setCallResultReceiver(resultReceiver)
                .pay(payData);
    }

    public void destroy() {

        plugin.onActivityDestroy();
    }

    ReceivePayResult resultReceiver = new ReceivePayResult() {//支付结果接收器，支付结束后结果会回调到此处

        @Override
        public void onIpaynowTransResult(ResponseParams response) {

            // respCode picks the branch below, and respMsg is appended to the failure texts for
            // codes "01" and "03".
            String respCode = response.respCode;
            String resCode2 = response.errorCode;
            String msg = response.respMsg;

            StringBuilder resultMessage = new StringBuilder();
            resultMessage.append("respCode=").append(respCode).append("\n")
                    .append("respMsg=").append(msg);

            GameLog.error("result:" + resultMessage.toString());

            // Example: with respCode "00" and needSyncOrder false, onPaySuccess gets the current
            // order id directly, and the activity is then finished.
            if (respCode.equals("00")) {

                //支付成功

                if (SdkSessionManager.getInstance().getSession().needSyncOrder) {
                    //需要同步订单状态
                    queryPayResult();
                } else {
                    //不需要同步订单状态
                    SdkSessionManager.getInstance().onPaySuccess(SdkSessionManager.getInstance().getSession().currentOrder.getOrderId());
                }
            } else if (respCode.equals("02")) {

                //支付被用户关闭
                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), -4, "\u53d6\u6d88\u652f\u4ed8");
            } else if (respCode.equals("01")) {

                //支付失败
                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), -4, "\u652f\u4ed8\u5931\u8d25" + msg);
            } else if (respCode.equals("03")) {

                //支付结果未知
                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), -4, "\u652f\u4ed8\u7ed3\u679c\u672a\u77e5" + msg);
            } else {

                // For an unlisted code such as "99", the respCode/respMsg text is appended to a
                // builder that already holds it, and the whole builder text becomes the failure
                // message.
                resultMessage.append("respCode=").append(respCode).append("\n")
                        .append("respMsg=").append(msg);
                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), -4, resultMessage.toString());
            }
            // The activity is finished on every branch, even while an order query started by the
            // "00" branch is still pending.
            activity.finish();
        }
    };

    /**
     * Public, so it can be called apart from the result receiver. It shows a delayed toast, and
     * both callbacks hide that toast and clear the paying flag on the main looper before
     * dispatching.
     */
    public void queryPayResult() {

        DialogController.getInstance().showDelayedToast("\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
        //查询订单
        NetworkManager2.getInstance().queryOrder(activity, SdkSessionManager.getInstance().getSession().currentOrder.getOrderId(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {

                // A fresh Handler on the main looper moves the callback work onto the UI thread
                // whatever thread the network layer answers on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        DialogController.getInstance().hideDelayedToast();
                        SdkSessionManager.getInstance().getSession().paying = false;
                        // needSyncOrder is checked again here because this method can be reached
                        // directly, not only from the "00" branch that already checked it.
                        if (SdkSessionManager.getInstance().getSession().needSyncOrder) {
                            SdkSessionManager.getInstance().getSession().money = result.optInt("money", 0);
                            SdkSessionManager.getInstance().getSession().goodsId = result.optString("goodsId");
                            SdkSessionManager.getInstance().getSession().goodsName = result.optString("goodsName");
                            SdkSessionManager.getInstance().getSession().reportState = result.optInt("reportState", 0);
                        }

                        SdkSessionManager.getInstance().onPaySuccess(SdkSessionManager.getInstance().getSession().currentOrder.getOrderId());
                    }
                });
            }

            @Override
            public void onError(final int code, final String message, String resultString) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        DialogController.getInstance().hideDelayedToast();
                        SdkSessionManager.getInstance().getSession().paying = false;
                        // An empty or null server message falls back to a fixed text, while the
                        // server's code is kept.
                        if (TextUtils.isEmpty(message)) {
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), code, "\u53d6\u6d88\u652f\u4ed8");
                        } else {
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), code, message);
                        }
                    }
                });

            }
        });
    }
}
