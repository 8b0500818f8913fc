/*
 * Modal loading indicator: when created it inflates a layout found by resource name, fills in
 * optional text from the outer params, and spins an icon endlessly.
 */
package com.veldanix.yx.model.ui;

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

import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.Map;

public class LoadingDialog extends BaseDialog {


    private View loadingView;
    private TextView tvContent;
    private ImageView ivLoading;

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setContentView, because it is the method that creates
        // loadingView.
        super.onCreate(savedInstanceState);
        initViews();
        setContentView(loadingView);
        // Repeats the settings from BaseDialog's constructor, so the dialog stays non-cancelable.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        Context context = getContext();
        loadingView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "yw_dialog_loading"), null);
        tvContent = (TextView) loadingView.findViewById(ResourceHelper.getIdId(context, "yw_tv_content"));
        ivLoading = (ImageView) loadingView.findViewById(ResourceHelper.getIdId(context, "yw_iv_loading"));
        startRotation();
        Map<String, Object> outerParams = getOuterParams();
        // Without params the text view keeps the layout's own text. With params, a missing or
        // empty "content" hides it. A non-String value makes the cast throw ClassCastException.
        if (outerParams != null) {
            String content = (String) outerParams.get("content");
            if (TextUtils.isEmpty(content)) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setText(content);
            }
        }
    }

    private void startRotation() {
        // Pivots at half the view's own width and height, so the icon turns about its center: one
        // full turn every 2 seconds at constant speed, repeated forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2 * 1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivLoading.startAnimation(rotateAnimation);
    }
}
