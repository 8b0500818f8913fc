/*
 * Runs a mini-program payment through the IpaynowPlugin and, whatever result the plugin reports,
 * asks the server for the order's state instead of reading the plugin's response. init must run
 * before pay or destroy, because both use the plugin it stores, and the activity it stores is
 * finished once the order query answers. Query results are applied on the session's main handler,
 * which clears the paying flag, copies order details into the session when it asks for sync, and
 * then reports success or failure through SdkSessionManager.
 */
package com.veldanix.yx.model.ui.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import org.json.JSONObject;

/**
 * 现在支付
 */
public class IpaynowMiniPayManager {

    private Activity activity;
    private IpaynowPlugin plugin;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static IpaynowMiniPayManager instance;

    private IpaynowMiniPayManager() {

    }

    public static IpaynowMiniPayManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {

            synchronized (IpaynowMiniPayManager.class) {

                if (instance == null) {

                    instance = new IpaynowMiniPayManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        // Replaces any plugin from an earlier init; the activity given here is also the one
        // finished after the order query.
        plugin = IpaynowPlugin.getInstance().init(activity);
        plugin.unCkeckEnvironment();
    }

    /**
     * 小程序支付
     * @param payData
     */
    public void pay(String payData) {
        // The receiver is registered again on every call, so each payment's result reaches
        // queryPayResult.
        plugin.setMiniProgramEnv(0).setCallResultReceiver(resultReceiver).pay(payData);
    }

    public void destroy() {

        plugin.onActivityDestroy();
    }

    /**
     * The response is not inspected: every outcome, cancel included, leads to a server order
     * query.
     */
    ReceivePayResult resultReceiver = new ReceivePayResult() {//支付结果接收器，支付结束后结果会回调到此处

        @Override
        public void onIpaynowTransResult(ResponseParams response) {

            //查询订单结果

            queryPayResult();
        }
    };

    private void queryPayResult(){

        // needSyncOrder and the order id are read from this captured session object, while the
        // fields written in the callbacks go through getSession() again.
        final UserInfo userInfo = SdkSessionManager.getInstance().getSession();
        //查询订单
        NetworkManager2.getInstance().queryOrder(SdkSessionManager.getInstance().getActivity(), userInfo.currentOrder.getOrderId(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {

                // The network callback may arrive off the main thread, so session updates and the
                // success dispatch are posted to the main handler.
                SdkSessionManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        SdkSessionManager.getInstance().getSession().paying = false;
                        if (userInfo.needSyncOrder) {
                            SdkSessionManager.getInstance().getSession().money = result.optInt("money", 0);
                            SdkSessionManager.getInstance().getSession().goodsId = result.optString("goodsId");
                            SdkSessionManager.getInstance().getSession().goodsName = result.optString("goodsName");
                            SdkSessionManager.getInstance().getSession().reportState = result.optInt("reportState", 0);
                        }

                        SdkSessionManager.getInstance().onPaySuccess(userInfo.currentOrder.getOrderId());
                    }
                });

                // The activity is finished without waiting for the posted task, so it may finish
                // before the session is updated.
                activity.finish();
            }

            @Override
            public void onError(final int code, final String message, String resultString) {

                SdkSessionManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        SdkSessionManager.getInstance().getSession().paying = false;
                        // An empty or null message falls back to a fixed text; the server's error
                        // code is passed on unchanged.
                        if (TextUtils.isEmpty(message)) {
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), code, "\u53d6\u6d88\u652f\u4ed8");
                        } else {
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), code, message);
                        }

                    }
                });

                activity.finish();
            }
        });

    }
}
