/*
 * Sends one purchase to the pay SDK. pay() registers a result callback, dispatches a credentials
 * object and then builds and dispatches the order from PayParams, the pay method and the channel.
 * Success is reported to UnionCore with the argument 0. Failure goes to the union pay callback if
 * one is registered and is dropped otherwise.
 */
package com.veldanix.unionSdk.union.e;

import android.app.Activity;

import com.veldanix.pay.VeldaNixPaySDK;
import com.veldanix.pay.result.CallbackRegistry;
import com.veldanix.pay.result.ResultCallback;
import com.veldanix.pay.model.bean.AccountCredentials;
import com.veldanix.pay.model.bean.PayOrder;
import com.veldanix.unionSdk.union.UnionCore;
import com.veldanix.unionSdk.union.callback.UnionCallBackManager;
import com.veldanix.unionSdk.union.param.PayParams;

public class PaySubmitter {
    private String orderNo;
    private String notifyUrl;
    private Activity activity;
    private PayParams params;
    private int payChannel;
    private String payMethod;
    private String gameExtension;
    private ResultCallback<String> callback = new ResultCallback<String>() {
        @Override
        public void onSuccess(String data) {
            UnionCore.getInstance().notifyPaySuccess(0);
        }

        @Override
        public void onFailure(int code, String msg) {
            if (UnionCallBackManager.getPayCallback() != null){
                UnionCallBackManager.getPayCallback().onFailure(code,msg);
            }
        }
    };

    /**
     * gameExtension (the bootstrap extension: appid, cpLoginKey, payCooperation) goes to the pay SDK
     * in the order's timestamp slot, where its getPayWay reads it.
     */
    public PaySubmitter(Activity activity, String payMethod, int payChannel, PayParams params, String orderNo, String notifyUrl, String gameExtension) {
        this.activity = activity;
        this.params = params;
        this.orderNo = orderNo;
        this.notifyUrl = notifyUrl;
        this.payChannel = payChannel;
        this.payMethod = payMethod;
        this.gameExtension = gameExtension;
    }

    public void pay() {
        // The callback is registered before either dispatch call, so it is in place before the pay
        // SDK receives anything.
        CallbackRegistry.setPayCallback(callback);
        // The order number and notify URL travel in the credential's account and password fields,
        // and this dispatch comes before the order.
        AccountCredentials credentials = new AccountCredentials.CredentialBuilder()
                .withAccount(orderNo)
                .withPassword(notifyUrl)
                .build();
        VeldaNixPaySDK.getInstance().dispatchAccount(activity, credentials);
        //	构造下单信息
        String price = params.getBuyNum() * params.getPrice() + "";
        String serverId = params.getServerID();//区服
        String serverName = params.getServerName();//区服名
        String roleName = params.getRoleName();//角色名
        String roleId = params.getRoleID();
        String roleLevel = params.getRoleLevel() + "";
        String productName = params.getProductName();
        String productId = params.getProductID();
        String orderId = params.getOrderID();//订单号
        String extension = params.getExtension();
        // If getUserName returns a null reference, the concatenation yields the text null rather
        // than a null value.
        String userName = params.getUserName() + "";
        // Values are placed by builder slot, not by matching name: price goes in the product-name
        // slot, user name in product id and role level in amount. Moving one changes what the pay
        // SDK receives in that slot.
        PayOrder productOrder = new PayOrder.OrderBuilder()
                .withProductName(price)
                .withProductId(userName)
                .withNotifyUrl(productId)
                .withExtra(productName)
                .withServerId(serverId)
                .withGameUserId(serverName)
                .withRoleId(roleId)
                .withCurrency(roleName)
                .withAmount(roleLevel)
                .withSign(orderId)
                .withTimestamp(gameExtension)
                .withRemark(extension)
                .build();
        VeldaNixPaySDK.getInstance().dispatchOrder(
                productOrder,
                payMethod,
                payChannel);
    }
}
