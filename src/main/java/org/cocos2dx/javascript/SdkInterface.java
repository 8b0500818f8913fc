/*
 * Turns JS calls into union SDK calls and sends each outcome back to JS through JsInterface's
 * static wt* functions. JSON arguments go through json, so unparsable text becomes an empty object
 * and every field falls back to optString's empty string or to the default given to optInt and
 * optDouble. result builds the {"code","msg"} answer used by failures and by report's success.
 * asynConfig hands the SDK JsInterface.mActivity, which AppActivity.onCreate sets, so it must run
 * after the game activity is created.
 */
package org.cocos2dx.javascript;

import com.veldanix.unionSdk.Union15yxSDK;
import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.param.InitParams;
import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.token.UnionToken;

import org.json.JSONObject;

/**
 * The game's SDK calls from JS (JsInterface runs them on the UI thread): each goes to the union SDK, and its
 * result goes back to JS through JsInterface's wt* functions. JSON arguments use the names of the union's
 * param beans; a failure is answered as {"code":..,"msg":".."}.
 */
class SdkInterface {
    /** The game's config: {"appId":"..","appKey":".."}; starts the union SDK. Only a failure is answered. */
    static void asynConfig(String gameConfig) {
        // Unparsable config gives an empty object, so appId and appKey become empty strings and
        // the SDK is started with them rather than failing here.
        JSONObject in = json(gameConfig);
        InitParams params = new InitParams.Builder().setAppId(in.optString("appId")).setAppKey(in.optString("appKey")).build();
        // The SDK gets whatever JsInterface.mActivity holds at this moment, which is null before
        // AppActivity.onCreate has run.
        Union15yxSDK.getInstance().unionInit(JsInterface.mActivity, params, new UnionApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
            }

            // A failure is shown to the player as an alert; success answers nothing.
            @Override
            public void onFailure(int code, String msg) {
                JsInterface.wtShowAlert(result(code, msg));
            }
        });
    }

    static void login() {
        Union15yxSDK.getInstance().unionSignin(new UnionApiCallback<UnionToken>() {
            @Override
            public void onSuccess(UnionToken t) {
                // Each token getter is copied under a fixed key the JS side reads; org.json's put
                // leaves a key out when its value is null.
                JSONObject out = new JSONObject();
                try {
                    out.put("channelId", t.getChannelId()).put("userID", t.getUserID()).put("sdkUserID", t.getSdkUserID())
                            .put("username", t.getUsername()).put("sdkUserName", t.getSdkUserName()).put("token", t.getToken())
                            .put("loginTime", t.getLoginTime()).put("regTime", t.getRegTime()).put("isReg", t.getIsReg())
                            .put("isNextDayLogin", t.getIsNextDayLogin()).put("extension", t.getExtension());
                } catch (Exception e) {
                    // If a put throws partway, the keys already added are kept and the partial
                    // object is still sent as a success.
                    JsInterface.loge("login: token error", e);
                }
                JsInterface.wtLoginSuccess(out.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                JsInterface.wtLoginFailed(result(code, msg));
            }
        });
    }

    /**
     * Success carries no data, so JS receives an empty string; a failure gets the code/msg JSON.
     */
    static void switchAccount() {
        Union15yxSDK.getInstance().unionSwitchAcc(new UnionApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                JsInterface.wtSwitchAccountSuccess("");
            }

            @Override
            public void onFailure(int code, String msg) {
                JsInterface.wtSwitchAccountFailed(result(code, msg));
            }
        });
    }

    /** Role data: {"dataType":"1|2|3","serverID":..,"roleID":..,...}; answered with wtReportInfoFinish either way. */
    static void report(String info) {
        JSONObject in = json(info);
        // Arguments are positional and must follow UploadGameParams's constructor order; optString
        // turns a numeric serverID such as 7 into "7", and a missing key into "".
        UploadGameParams params = new UploadGameParams(in.optString("dataType"), in.optString("serverID"),
                in.optString("serverName"), in.optString("userID"), in.optString("userName"), in.optString("payLevel"),
                in.optString("roleID"), in.optString("roleName"), in.optString("roleLevel"), in.optString("roleTime"),
                in.optString("extension"));
        Union15yxSDK.getInstance().unionUploadGame(params, new UnionApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Success is sent as code 0 with an empty msg, so JS handles both outcomes in the
                // one wtReportInfoFinish function.
                JsInterface.wtReportInfoFinish(result(0, ""));
            }

            @Override
            public void onFailure(int code, String msg) {
                JsInterface.wtReportInfoFinish(result(code, msg));
            }
        });
    }

    /** An order: {"productID":..,"productName":..,"price":6,"buyNum":1,"serverID":..,"roleID":..,...}; answered with the order id. */
    static void pay(String payInfo) {
        JSONObject in = json(payInfo);
        // price defaults to 0, and buyNum and subRatio to 1; price is narrowed from double to
        // float. The JSON key serverOrderID feeds setServerOrderId.
        PayParams params = new PayParams.Builder().setProductID(in.optString("productID"))
                .setProductName(in.optString("productName")).setProductDesc(in.optString("productDesc"))
                .setPrice((float) in.optDouble("price", 0)).setBuyNum(in.optInt("buyNum", 1)).setSubRatio(in.optInt("subRatio", 1))
                .setServerID(in.optString("serverID")).setServerName(in.optString("serverName"))
                .setRoleID(in.optString("roleID")).setRoleName(in.optString("roleName")).setRoleLevel(in.optString("roleLevel"))
                .setPayNotifyUrl(in.optString("payNotifyUrl")).setVip(in.optString("vip")).setPayLevel(in.optString("payLevel"))
                .setOrderID(in.optString("orderID")).setServerOrderId(in.optString("serverOrderID"))
                .setExtension(in.optString("extension")).setUsExtension(in.optString("usExtension"))
                .setUserName(in.optString("userName")).build();
        Union15yxSDK.getInstance().unionPay(params, new UnionApiCallback<String>() {
            @Override
            public void onSuccess(String orderId) {
                // The order id goes to JS as plain text, not wrapped in JSON.
                JsInterface.wtPaySuccess(orderId);
            }

            @Override
            public void onFailure(int code, String msg) {
                JsInterface.wtPayFailed(result(code, msg));
            }
        });
    }

    static void logout() {
        Union15yxSDK.getInstance().unionSignOut(new UnionApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // JS is told of a logout only on success; a failure becomes an alert.
                JsInterface.wtLogout("");
            }

            @Override
            public void onFailure(int code, String msg) {
                JsInterface.wtShowAlert(result(code, msg));
            }
        });
    }

    /** The SDK's exit dialog; a confirmed exit ends the game. */
    static void exit() {
        Union15yxSDK.getInstance().unionExit(new UnionApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Only a confirmed exit ends the game; onFailure does nothing, so the game keeps
                // running.
                end();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /** The game ends: the game activity closes and the process with it. */
    static void end() {
        // mActivity is null if exit comes before the game activity exists, and finish is then
        // skipped.
        if (JsInterface.mActivity != null) {
            JsInterface.mActivity.finish();
        }
        // Ends the process even when finish was skipped; finish alone would only close the
        // activity.
        System.exit(0);
    }

    /**
     * Any parse exception is logged and turned into an empty object, so callers never handle an
     * exception and read defaults instead.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            JsInterface.loge("not a JSON object: " + text, e);
            return new JSONObject();
        }
    }

    /**
     * A null msg becomes empty so the key is always present: result(-1, null) gives
     * {"code":-1,"msg":""}.
     */
    private static String result(int code, String msg) {
        JSONObject out = new JSONObject();
        try {
            out.put("code", code).put("msg", msg == null ? "" : msg);
        } catch (Exception e) {
            JsInterface.loge("failure: error", e);
        }
        return out.toString();
    }
}
