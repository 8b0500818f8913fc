/*
 * Shows one gift code in a cancelable dialog. onCreate inflates the layout and fills three text
 * views from the "cdk", "title" and "description" entries of the map returned by getOuterParams.
 * One click handler then routes the close, back and copy buttons. Close dismisses through
 * DialogController. Back asks DialogController for the GIFT float dialog. Copy reads the code back
 * from its text view and puts it on the clipboard.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.Map;

public class FloatGiftDialog extends BaseDialog implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView backButton;
    private View rootView;
    private Activity activity;

    private TextView nameView;
    private TextView descView;
    private TextView contentView;
    private TextView copyButton;

    /**
     * These defaults stay only when getOuterParams gives no map. A map that lacks a key overwrites
     * the field with null.
     */
    private String cdkCode = "";
    private String title = "";
    private String description = "";

    UserInfo userInfo = SdkSessionManager.getInstance().getSession();

    public FloatGiftDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPlaceholder();
        initViews();
        // rootView is set only inside initViews, so initViews must run before setContentView hands
        // the view to the dialog.
        setContentView(rootView);

        // Pressing back or tapping outside the dialog closes it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initPlaceholder() {
    }

    private void initViews() {

        Context context = getContext();
        // The layout and view ids are looked up by resource name at runtime through
        // ResourceHelper, so renamed resources break these lookups. The root is null because the
        // inflated view is passed to setContentView afterwards.
        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "yw_dialog_float_gift_show"), null);

        backButton = (ImageView)rootView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gift_show_back"));
        closeButton = (ImageView)rootView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gift_show_close"));

        nameView = (TextView)rootView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gift_show_name"));
        descView = (TextView)rootView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gift_show_dec"));
        contentView = (TextView)rootView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gift_show_content"));
        copyButton = (TextView)rootView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gift_show_copy"));

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        Map<String, Object> data = getOuterParams();
        if (data != null) {
            // Each cast assumes the value is a String; a value of any other type throws
            // ClassCastException during onCreate.
            cdkCode = (String)data.get("cdk");
            title = (String)data.get("title");
            description = (String)data.get("description");
        }

        // For example, params holding only cdk and title pass null to descView, because
        // description was overwritten with the missing entry.
        contentView.setText(cdkCode);
        nameView.setText(title);
        descView.setText(description);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so only the three buttons registered in initViews reach
        // a branch, and clicks from any other view do nothing.
        if (v == closeButton) {
            DialogController.getInstance().dismissDialog();
        } else if (v == backButton) {
            DialogController.getInstance().showFloatDialog(
                    activity, DialogController.FLOAT_DIALOG_TYPE.GIFT, null);
        } else if (v == copyButton) {
            // Trimming means a code made only of spaces counts as empty and brings up the "nothing
            // to copy" toast.
            String content = contentView.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToast("暂无可复制礼包码");
            } else {
                // This uses the activity's clipboard service through the older setText call of
                // android.content.ClipboardManager.
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(content);
                showToast("复制成功");
            }
        }
    }
}
