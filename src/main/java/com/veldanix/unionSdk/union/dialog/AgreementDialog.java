/*
 * Shows a consent dialog that cannot be cancelled, whose body text comes from an AgreeBean, with
 * the user, privacy and children agreement phrases turned into red underlined links. onCreate
 * finds its layout and views by resource name at runtime, then linkify marks every occurrence of
 * each agreement's "area" text with an AgreementLinkSpan. Tapping a link opens a WebViewDialog for
 * that agreement's url and title through the shared linkDialog field. Agreeing stores isFirstAgree
 * as true and starts the SDK permission check and init; disagreeing stores false and finishes the
 * host activity.
 */
package com.veldanix.unionSdk.union.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.unionSdk.union.UnionCore;
import com.veldanix.unionSdk.union.UnionSDKTools;
import com.veldanix.unionSdk.union.log.LogUtil;
import com.veldanix.unionSdk.union.param.AgreeBean;

import org.json.JSONObject;

public class AgreementDialog extends Dialog implements View.OnClickListener{
    private Button agreeButton;
    private Button disagreeButton;
    private TextView contentView;
    private Activity activity;
    /**
     * At most one link dialog is kept; a new link tap dismisses the one still showing before
     * opening another.
     */
    private WebViewDialog linkDialog = null;
    private AgreeBean agreeBean;
    public AgreementDialog( Activity activity, AgreeBean agreeBean) {
        super(activity);
        // Only the two buttons can close the dialog, since both back press and outside taps are
        // disabled.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.activity = activity;
        this.agreeBean = agreeBean;
        Window window = getWindow();
        if (window != null) {
            // The animation style is looked up by name; getIdentifier returns 0 if the host app
            // has no such style.
            window.setWindowAnimations(activity.getResources().getIdentifier("dialogWindowAnim", "style", activity.getPackageName()));
            // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before onCreate calls
            // setContentView.
            getWindow().requestFeature(1);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 给text中每一处出现的文字设置点击事件
     *
     * @param span           SpannableString文本
     * @param text           文本str
     * @param area           需要设置点击事件的文字
     * @param link           点击后打开的链接
     * @param title          点击后弹窗的标题
     */
    private void linkify(SpannableString span, String text, String area, String link, String title) {
        // An empty area would match at index 0 and then at every following index, so it is skipped
        // and no link is added.
        if (area.isEmpty()) {
            return;
        }
        int start = text.indexOf(area);
        while (start != -1) {
            LogUtil.e(start+"");
            span.setSpan(new AgreementLinkSpan(link, title), start, start + area.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching again from one past the match start also finds overlapping matches, e.g.
            // area "aa" in "aaa" gets spans at 0 and at 1.
            start++;
            start = text.indexOf(area, start);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == agreeButton) {
            // Init is started before the flag is saved and the dialog closes.
            UnionCore.getInstance().checkPermissionsAndInit();
            UnionSDKTools.putBoolean(activity, "isFirstAgree", true);
            this.dismiss();
        } else if (view == disagreeButton) {
            UnionSDKTools.putBoolean(activity, "isFirstAgree", false);
            this.dismiss();
            // Declining closes the host activity as well as the dialog.
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packname = activity.getPackageName();
        setContentView(activity.getResources().getIdentifier("yw_union_dialog_xieyi", "layout", packname));
        TextView xieyiText = (TextView) findViewById(activity.getResources().getIdentifier("union_tv_xieyi", "id", packname));
        agreeButton = (Button) findViewById(activity.getResources().getIdentifier("yw_union_bt_agree", "id", packname));
        disagreeButton = (Button) findViewById(activity.getResources().getIdentifier("yw_union_bt_unagree", "id", packname));
        contentView = (TextView) findViewById(activity.getResources().getIdentifier("union_tv_xieyi_content", "id", packname));
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

        String content = agreeBean.getContent();
        agreeBean.getUrlContent();
        JSONObject userAgreement = agreeBean.getUserAgreement();
        JSONObject privacyAgreement = agreeBean.getPrivacyAgreement();
        JSONObject childrenAgreement = agreeBean.getChildrenAgreement();
        // optString returns an empty string for a missing key, and linkify then adds no link for
        // that agreement.
        String title1 = userAgreement.optString("name");
        String area1 = userAgreement.optString("area");
        String link1 = userAgreement.optString("url");
        String title2 = privacyAgreement.optString("name");
        String area2 = privacyAgreement.optString("area");
        String link2 = privacyAgreement.optString("url");
        String title3 = childrenAgreement.optString("name");
        String area3 = childrenAgreement.optString("area");
        String link3 = childrenAgreement.optString("url");


        // All three agreements put spans on this one text, so overlapping areas give overlapping
        // spans.
        SpannableString span = new SpannableString(content);// 需要下划线的超链接
        linkify(span, content, area1, link1, title1);
        linkify(span, content, area2, link2, title2);
        linkify(span, content, area3, link3, title3);

        contentView.setText(span);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // links would not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each span carries one agreement's url and name and opens them in a WebViewDialog when
     * tapped.
     */
    private class AgreementLinkSpan extends ClickableSpan {
        String url;
        String name;

        public AgreementLinkSpan(String url, String name) {
            this.url = url;
            this.name = name;
        }

        @Override
        public void onClick(View view) {
            if (linkDialog != null && linkDialog.isShowing()) {
                linkDialog.dismiss();
            }
            // Dialog title is the agreement name and the page is its url.
            linkDialog = new WebViewDialog(activity, url, name);
            linkDialog.show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the default link colour with red and keeps the underline.
            ds.setColor(Color.RED);
            ds.setUnderlineText(true); //设置显示下划线
        }
    }

}
