/*
 * Handles a gift-claim request from the list adapter for a GiftDialog. It asks NetworkManager2 for
 * the code of the given gid and, on success, opens the GIFT_GET floating dialog with the code,
 * title and description in a map. A failure shows the server message as a toast.
 */
package com.veldanix.yx.model.ui.floatdialog;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.login.NetworkManager2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.veldanix.yx.callback.LoadCallback;

class GiftCodeListener implements GiftListAdapter.OnGetGiftListener {
    final GiftDialog dialog;

    GiftCodeListener(GiftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onGetGift(String gid, int position) {
        NetworkManager2.getInstance().getGiftCode(dialog.activity, gid, new LoadCallback<JSONObject>() {
            @Override
            public void onFailure2(int code, String msg, String data) {
                dialog.showToast(msg);
            }

            @Override
            public void onSuccess2(final JSONObject result) {
                // Posted through the dialog's handler, so the next dialog opens on that handler's
                // thread rather than on the thread running the callback.
                dialog.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<>();
                        // optString returns an empty string for a missing key, so the map always
                        // holds all three keys.
                        map.put("cdk", result.optString("cdk"));
                        map.put("title", result.optString("title"));
                        map.put("description", result.optString("description"));
                        DialogController.hideDelayedToast().showFloatDialog(dialog.activity, DialogController.FLOAT_DIALOG_TYPE.GIFT_GET, map);
                    }
                });
            }

        });
    }
}
