/*
 * Clickable text span: a click opens a web dialog of the given type over the session's current
 * activity, passing the span's text.
 */
package com.veldanix.yx.model.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.log.GameLog;

public class LinkSpan extends ClickableSpan {

    private String text;
    private DialogController.WEB_TYPE type;

    public LinkSpan(DialogController.WEB_TYPE type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public void onClick(View widget) {
        GameLog.error("点击： " + text + type);
        DialogController.getInstance().showTypedWebDialog(SdkSessionManager.getInstance().getActivity(), type, text);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Overriding without calling super skips ClickableSpan's default link color, so the text
        // keeps its color and only gains an underline.
        ds.setUnderlineText(true);
    }
}
