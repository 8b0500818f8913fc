/*
 * Delivers a gift-list page result to a GiftDialog through the LoadCallback interface. Each entry
 * of the response's list array becomes a RoleInfo, with gId, giftName and isGet in the server-id,
 * role-id and role-name slots, and is appended to the dialog's gifts. The adapter refresh, and the
 * footer removal when fewer than five entries arrive, run through the dialog's handler. A failure
 * hides the footer there and shows the message as a toast.
 */
package com.veldanix.yx.model.ui.floatdialog;

import org.json.JSONArray;
import org.json.JSONObject;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.core.log.GameLog;
import com.veldanix.yx.model.bean.RoleInfo;

class GiftLoadCallback implements LoadCallback<JSONObject> {
    final GiftDialog dialog;

    GiftLoadCallback(GiftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure2(int code, String msg, String data) {
        dialog.handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.hideFooter();
            }
        });
        dialog.showToast(msg);
    }

    @Override
    public void onSuccess2(JSONObject result) {
        JSONArray list = result.optJSONArray("list");
        // A missing list becomes an empty array, so the loop is skipped and the footer is removed.
        final JSONArray array = list != null ? list : new JSONArray();
        GameLog.error("array:" + array);
        for (int i = 0; i < array.length(); i++) {
            RoleInfo g = new RoleInfo();
            JSONObject o = array.optJSONObject(i);
            g.setServerId(o.optString("gId"));
            g.setRoleId(o.optString("giftName"));
            g.setRoleName(o.optString("isGet"));
            dialog.gifts.add(g);
        }
        dialog.handler.post(new Runnable() {
            @Override
            public void run() {
                if (array.length() < 5) {
                    dialog.hideFooter();
                }
                dialog.adapter.notifyDataSetChanged();
            }
        });
    }
}
