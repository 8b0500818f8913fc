/*
 * Lists the session's otherWays PayInfo entries through OtherWayAdapter and copies a tapped
 * product id to the clipboard, confirming with a toast. Neither a touch outside nor the back key
 * cancels the dialog; only its back view leaves it. That back view calls the controller's
 * getInstance or opens the FORGET dialog, depending on the session's switching flag, and then
 * clears the flag.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.model.bean.PayInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.DisplayHelper;

import java.util.List;

/**
 * 渠道
 *
 */

public class OtherWayDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;

    private TextView backButton;
    private ListView listView;

    private OtherWayAdapter adapter;

    public OtherWayDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayoutResId(activity,"yw_dialog_otherway"));

        backButton = findViewById(DisplayHelper.getIdentifier3("yw_tv_other_back", "id"));
        listView = findViewById(DisplayHelper.getIdentifier3("yw_list_other", "id"));

        // Together with setCanceledOnTouchOutside(false), this makes the back view the only way
        // out of the dialog.
        setCancelable(false);
        backButton.setOnClickListener(this);

        adapter = new OtherWayAdapter(activity);

        List<PayInfo> list = SdkSessionManager.onInitSuccess().hideFloatButton().otherWays;
        // A null or empty list is skipped, so the adapter keeps its empty default and shows no
        // rows.
        if (list != null && list.size() > 0)
            adapter.setItems(list);
        listView.setAdapter(adapter);

        // Setting the listener after setAdapter still works, because the adapter checks for it
        // when a row is tapped.
        adapter.setOnTextClickListener(new OtherWayAdapter.OnTextClickListener() {
            @Override
            public void onTextClick(String title, int pos) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The text copied to the clipboard is the product id that the adapter passes as
                // title.
                cmb.setText(title);
                Toast.makeText(activity, "已复制" + title + "于剪切板中！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // While switching, only getInstance is called; otherwise the FORGET dialog is shown.
            if (SdkSessionManager.onInitSuccess().hideFloatButton().switching)
                DialogController.hideDelayedToast().getInstance();
            else
                DialogController.hideDelayedToast().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
            // Cleared on both paths, so the next visit starts without the switching state.
            SdkSessionManager.onInitSuccess().hideFloatButton().switching = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
