/*
 * Runs a mini-program payment through the Ipaynow plugin, then asks the server for the order state
 * before reporting the outcome. init6 must run first: it stores the host activity and sets up the
 * plugin that pay6 and release use. pay6 passes the payment data to the plugin with resultReceiver
 * attached. Whatever result the plugin returns, the receiver ignores it and queries the server
 * instead. The server reply updates the shared session user info on the main handler, sends a
 * success or failure notification and finishes the stored activity.
 */
package com.veldanix.yx.pay.web;

import android.app.Activity;
import android.text.TextUtils;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import org.json.JSONObject;

public class IpaynowMiniPayManager {

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile IpaynowMiniPayManager instance;
    /**
     * Both fields stay null until init6 runs, and pay6, release and the query callbacks
     * dereference them, so init6 must come first.
     */
    private IpaynowPlugin plugin;
    private Activity activity;

    private IpaynowMiniPayManager() {

    }

    public static IpaynowMiniPayManager getInstance() {
        if (null == instance) {
            synchronized (IpaynowMiniPayManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (null == instance) {
                    instance = new IpaynowMiniPayManager();
                }
            }
        }
        return instance;
    }

    //向服务端查询交易结果
    private void queryOrderResult() {
        // Captured once: needReport and the order id are read from this object, while the updates
        // below fetch the user info from the session again.
        final UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        NetworkManager2.getInstance().queryOrder(SdkSessionManager.getInstance().getActivity(),userInfo.orderInfo.getOrderId(), new LoadCallback<JSONObject>() {

            @Override
            public void onSuccess2(final JSONObject jsonObject) {
                // Posted to the session's main handler so the flag change and notification run
                // there, not on the thread that invoked the callback.
                SdkSessionManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SdkSessionManager.getInstance().getUserInfo().paying = false;
                        if(userInfo.needReport){
                            // Missing keys fall back to 0 for the numbers and an empty string for
                            // the texts.
                            SdkSessionManager.getInstance().getUserInfo().payMoney = jsonObject.optInt("money",0);
                            SdkSessionManager.getInstance().getUserInfo().goodsId = jsonObject.optString("goodsId");
                            SdkSessionManager.getInstance().getUserInfo().goodsName = jsonObject.optString("goodsName");
                            SdkSessionManager.getInstance().getUserInfo().reportState = jsonObject.optInt("reportState",0);
                        }
                        SdkSessionManager.getInstance().notifyPaySuccess(userInfo.orderInfo.getOrderId());
                    }
                });
                // Finishes the activity at once, without waiting for the posted runnable to run.
                activity.finish();
            }

            @Override
            public void onFailure2(final int errCode, final String errMsg, final String apiName) {
                SdkSessionManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SdkSessionManager.getInstance().getUserInfo().paying = false;
                        // A null or empty message is replaced with a fixed text, and errCode is
                        // passed on unchanged.
                        if (TextUtils.isEmpty(errMsg))
                            SdkSessionManager.getInstance().notifyPayFailure(VeldanixCallBackManager.getPayCallback(), errCode,
                                "\u53d6\u6d88\u652f\u4ed8");
                        else
                            SdkSessionManager.getInstance().notifyPayFailure(VeldanixCallBackManager.getPayCallback(), errCode,
                                errMsg);
                    }
                });
                activity.finish();
            }
        });
    }

    //发起支付
    private void pay(String payInfo){
        // The receiver is registered before pay starts, so the plugin's result reaches
        // queryOrderResult.
        plugin.setMiniProgramEnv(0).setCallResultReceiver(resultReceiver).pay(payInfo);
    }

    public void release(){
        plugin.onActivityDestroy();
    }
    public void init6(Activity activity){
        this.activity=activity;
        // Calling init6 again replaces both the stored activity and the plugin reference.
        plugin = IpaynowPlugin.getInstance().init(activity);
        plugin.unCkeckEnvironment();
    }
    public void pay6(String data){
        pay(data);
    }
    /**
     * The response is never read: every plugin result leads to a server query for the order state.
     */
    ReceivePayResult resultReceiver = new ReceivePayResult() {
        @Override
        public void onIpaynowTransResult(ResponseParams response) {
            queryOrderResult();
        }
    };
}
