/*
 * Makes a span of agreement text clickable: a tap logs the text and type, then opens the web
 * dialog for the span's WEB_TYPE with the current session and the span text, and the text is drawn
 * underlined.
 */
package com.veldanix.yx.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veldanix.yx.log.GameLog;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;

public class AgreementSpan extends ClickableSpan {
    private DialogController.WEB_TYPE type;
    private String text;


    public AgreementSpan(DialogController.WEB_TYPE type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public void onClick(View widget) {
        GameLog.error("点击： "+text+type);
        DialogController.hideDelayedToast().showTypedWebDialog(SdkSessionManager.onInitSuccess().getSession(), type, text);

    }

    //更新textView 的绘制状态，可以对textView进行属性设置
    @Override
    public void updateDrawState(TextPaint ds) {
        // Not calling super keeps the text's own colour instead of the paint's link colour, so
        // only the underline is added.
        ds.setUnderlineText(true);

    }
}
