/*
 * Wraps GDTAction and ActionUtils behind one lazily created instance, so callers report app start,
 * registration, checkout, purchase, role creation and level events through it. init must hand the
 * context, app id and key to GDTAction before any event method runs. Each event method passes its
 * arguments straight through and adds fixed values such as the "CNY" currency.
 */
package com.veldanix.yx;

import android.content.Context;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 广点通SDK
 */

public class GDTManager {

    private static GDTManager instance = null;

    public static GDTManager getInstance() {

        if (instance == null) {
            instance = new GDTManager();
        }

        return instance;
    }

    private GDTManager() {

    }

    public void init(Context context, String appid, String secretKey) {
        GDTAction.init(context, appid, secretKey);
    }

    public void startAction() {
        GDTAction.logAction("START_APP");
    }

    /**
     * Logs under the same "START_APP" name as startAction, with a fixed length_of_stay of 1 plus
     * the outer id. A JSONException is only printed, and the event is still logged.
     */
    public void logActionParam(String outerId) {

        JSONObject param = new JSONObject();
        try {
            param.put("length_of_stay", 1);
            param.put("outer_action_id", outerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("START_APP", param);
    }

    public void onCheckoutAction(String contentType,String contentName,String contentId,int count,String virtualCurrencyType,boolean success)
    {
        ActionUtils.onCheckout(contentType,contentName,contentId,count,true,virtualCurrencyType,"CNY",success);
    }

    public void regAction() {
        ActionUtils.onRegister("Account",true);
    }

    public void pay(String id,String selected,String pname,int total,int count)
    {
        ActionUtils.onPurchase(id,selected,pname,total,"支付","CNY",count,true);
    }
    public void roleAction(String roleId)
    {
        ActionUtils.onCreateRole(roleId);
    }
    /**
     * The level string is parsed as an int, so "12" reports 12, while a null or non-numeric string
     * throws NumberFormatException to the caller.
     */
    public void upDataRoleAction(String level)
    {
        ActionUtils.onUpdateLevel(Integer.parseInt(level));
    }
}
