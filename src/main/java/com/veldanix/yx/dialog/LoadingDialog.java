/*
 * Shows a non-cancelable loading dialog: a spinning image and an optional message taken from the
 * outer params' "content" entry. The views are built in onCreate, so the params must be set before
 * the dialog is shown.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.utils.SharedPrefsWriter;

import java.util.Map;

public class LoadingDialog extends BaseDialog {
    private View rootView;
    private TextView contentView;
    private ImageView loadingView;

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setContentView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        Context context = getContext();
        // The layout and view ids are looked up by resource name at runtime.
        rootView = LayoutInflater.from(context).inflate(SharedPrefsWriter.getLayoutId(context, "yw_dialog_loading"), null);
        contentView = rootView.findViewById(SharedPrefsWriter.getViewId(context, "yw_tv_content"));
        loadingView = rootView.findViewById(SharedPrefsWriter.getViewId(context, "yw_iv_loading"));

        startRotation();

        Map<String, Object> params = getOuterParams();
        // With no params the message view keeps whatever the layout gives it; with params but an
        // empty or missing content it is hidden.
        if (params == null) return;

        String content = (String) params.get("content");
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }
    }

    private void startRotation() {
        // Pivots at half the view's own width and height, so the image spins about its centre;
        // linear timing and infinite repeat give one steady turn every 2000 ms.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        loadingView.startAnimation(rotate);
    }

}
