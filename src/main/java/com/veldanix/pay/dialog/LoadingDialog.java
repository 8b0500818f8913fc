/*
 * A BaseDialog that inflates its layout by resource name through ResourceUtil and fills its single
 * text view once, in onCreate.
 */
package com.veldanix.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.veldanix.pay.model.utils.ResourceUtil;

/**
 * Spinner with the optional text of the "content" param.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(), "pay_dialog_loading"));
        // The params map itself may be absent, so a null map and a missing key both fall back to
        // the default text.
        Object content = getParams() == null ? null : getParams().get("content");
        TextView text = findViewById(ResourceUtil.getViewId(getContext(), "pay_tv_loading"));
        text.setText(content == null ? "加载中..." : content.toString());
    }
}
