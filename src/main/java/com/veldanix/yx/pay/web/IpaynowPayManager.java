/*
 * Runs a standard Ipaynow plugin payment and maps the plugin's response code to success or failure
 * notifications on the session manager. init5 must be called before pay5 or release. It keeps the
 * activity, initialises the plugin and takes the plugin's default loading view, which startPay
 * attaches together with resultReceiver. On code "00" success is either reported at once or, when
 * the session user needs reporting, confirmed through queryPayResult. That method fetches order
 * details from the server and notifies from the main thread. The codes "01", "02", "03" and any
 * other code all report failure with -4, and the activity is finished after every result.
 */
package com.veldanix.yx.pay.web;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.log.GameLog;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

import org.json.JSONObject;

public class IpaynowPayManager {

    private static volatile IpaynowPayManager instance;
    private IpaynowPlugin plugin;
    private Activity activity;
    /**
     * Set in init5 from the plugin's default loading view and handed to setCustomLoading on each
     * payment.
     */
    private IpaynowLoading loading;

    private IpaynowPayManager() {
    }

    private void startPay(String payInfo) {
        // Writes the full payment data to the log at error level.
        GameLog.error("pay data："+payInfo);
        // The custom loading view and the receiver are set before pay, so the result comes back
        // through resultReceiver.
        plugin
                .setCustomLoading(loading)
                .setCallResultReceiver(resultReceiver).pay(payInfo);
    }

    public static IpaynowPayManager getInstance() {
        // Lazy creation: the inner null check stops two racing threads from building two
        // instances.
        if (null == instance) {
            synchronized (IpaynowMiniPayManager.class) {
                if (null == instance) {
                    instance = new IpaynowPayManager();
                }
            }
        }
        return instance;
    }

    public void release() {
        plugin.onActivityDestroy();
    }

    public void init5(Activity activity){
        this.activity=activity;
        // plugin stays null until this runs, so release and pay5 depend on init5 having been
        // called.
        plugin = IpaynowPlugin.getInstance().init(activity);
        plugin.unCkeckEnvironment();
        loading=plugin.getDefaultLoading();
    }
    public void pay5(String data){
        startPay(data);
    }

    ReceivePayResult resultReceiver = new ReceivePayResult() {
        @Override
        public void onIpaynowTransResult(ResponseParams response) {
            String respCode = response.respCode;
            String errorCode = response.errorCode;
            String respMsg = response.respMsg;

            // The builder holds the logged text, and the final else branch reuses it.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("respCode=").append(respCode).append("\n");
            stringBuilder.append("respMsg=").append(respMsg);
            GameLog.error("result:"+stringBuilder.toString());
            // Code "00": with needReport the server is queried for order details; otherwise
            // success is sent at once with the session's order id, and this path does not touch
            // the paying flag.
            if (respCode.equals("00")) {
                if(SdkSessionManager.getInstance().getUserInfo().needReport)
                    queryPayResult();
                else
                    SdkSessionManager.getInstance().notifyPaySuccess(SdkSessionManager.getInstance().getUserInfo().orderInfo.getOrderId());
            } else if(respCode.equals("02")){
                // "02" sends a fixed text; "01" and "03" append respMsg to their fixed texts. All
                // three report error code -4.
                SdkSessionManager.getInstance().notifyPayFailure(VeldanixCallBackManager.getPayCallback(), -4,
                    "\u53d6\u6d88\u652f\u4ed8");
            }else if(respCode.equals("01")){
                SdkSessionManager.getInstance().notifyPayFailure(VeldanixCallBackManager.getPayCallback(), -4,
                    "\u652f\u4ed8\u5931\u8d25"+respMsg);
            }else if(respCode.equals("03")){
                SdkSessionManager.getInstance().notifyPayFailure(VeldanixCallBackManager.getPayCallback(), -4,
                    "\u652f\u4ed8\u7ed3\u679c\u672a\u77e5"+respMsg);
            }else {
                // The builder already holds the logged lines, so they are appended a second time.
                // For respCode 99 and respMsg x the message is
                // "respCode=99\nrespMsg=xrespCode=99\nrespMsg=x".
                stringBuilder.append("respCode=").append(respCode).append("\n");
                stringBuilder.append("respMsg=").append(respMsg);
                SdkSessionManager.getInstance().notifyPayFailure(VeldanixCallBackManager.getPayCallback(), -4,
                        stringBuilder.toString());
            }
            // Runs after every branch. In the "00" branch the query has already been started by
            // then, because queryPayResult reads activity before returning.
            activity.finish();

       }
    };

    public void queryPayResult(){
        // The toast shown here is closed by dismissDialog in both callbacks below.
        DialogController.getInstance().showDelayedToast("\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
        NetworkManager2.getInstance().queryOrder(activity, SdkSessionManager.getInstance().getUserInfo().orderInfo.getOrderId(), new LoadCallback<JSONObject>() {

            @Override
            public void onSuccess2(final JSONObject jsonObject) {
                // A new handler on the main looper moves the session updates and notification onto
                // the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                        SdkSessionManager.getInstance().getUserInfo().paying = false;
                        // needReport is read again when the reply arrives, not taken from the
                        // state at the time of the call.
                        if(SdkSessionManager.getInstance().getUserInfo().needReport){
                            // Missing keys give 0 for money and reportState and an empty string
                            // for goodsId and goodsName.
                            SdkSessionManager.getInstance().getUserInfo().payMoney = jsonObject.optInt("money",0);
                            SdkSessionManager.getInstance().getUserInfo().goodsId = jsonObject.optString("goodsId");
                            SdkSessionManager.getInstance().getUserInfo().goodsName = jsonObject.optString("goodsName");
                            SdkSessionManager.getInstance().getUserInfo().reportState = jsonObject.optInt("reportState",0);
                        }
                        SdkSessionManager.getInstance().notifyPaySuccess(SdkSessionManager.getInstance().getUserInfo().orderInfo.getOrderId());
                    }
                });
            }

            @Override
            public void onFailure2(final int errCode, final String errMsg, String extJson) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                        SdkSessionManager.getInstance().getUserInfo().paying = false;
                        // A null or empty errMsg is swapped for a fixed text; errCode is passed
                        // through unchanged.
                        if(TextUtils.isEmpty(errMsg))
                        SdkSessionManager.getInstance().notifyPayFailure(VeldanixCallBackManager.getPayCallback(), errCode,
                            "\u53d6\u6d88\u652f\u4ed8");
                        else
                            SdkSessionManager.getInstance().notifyPayFailure(VeldanixCallBackManager.getPayCallback(), errCode,
                                errMsg);
                    }
                });
            }
        });
    }
}
