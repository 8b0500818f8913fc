/*
 * Builds the floating-menu hub: a header with the logged-in username and a notice line, plus
 * buttons that each open another floating dialog through DialogController. initView inflates the
 * layout, looks up every view by resource name, and reads the current session's login data three
 * times for the username, the VIP flag and the notice count. onClick compares the clicked view
 * against the stored fields. Each branch first checks CommonUtils.isFastClick to drop rapid
 * repeats, then sends an event code through NetworkManager2 and opens the matching
 * FLOAT_DIALOG_TYPE with no extra data.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

/**
 * 浮标对话框
 *
 */
public class FloatDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Inflated root view, assigned in initView and handed to setContentView, so it is null until
     * onCreate has run.
     */
    private View dialogView;
    // 切换
    private TextView switchAccountButton;
    // 账户管理按钮
    private TextView accountButton;
    // 礼包按钮
    private TextView giftButton;
    // 公告按钮
    private TextView noticeButton;
    // 客服按钮
    private TextView serviceButton;
    // 公众号按钮
    private TextView taiyiButton;
    // 游戏按钮
    private TextView gameButton;
    // VIP按钮
    private TextView vipButton;

    private ImageView headImage;
    private TextView nameText;
    private TextView infoText;

    /**
     * Passed to every DialogController and NetworkManager2 call in onClick; resource lookups use
     * getContext() instead.
     */
    private Activity activity;

    public FloatDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建对话框
        initView();
        // Depends on initView having assigned dialogView just above.
        setContentView(dialogView);
        // The back key and taps outside the panel both dismiss it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initView() {
        Context context = getContext();
        // 获取布局服务
        LayoutInflater inflater = LayoutInflater.from(context);

        dialogView = inflater.inflate(ResourceHelper.getLayoutId(context, "yw_dialog_float"), null);
        switchAccountButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_switch_acc"));
        accountButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_acc"));
        giftButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gift"));
        noticeButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gonggao"));
        serviceButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_service"));
        taiyiButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_taiyiss"));
        gameButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_game"));
        vipButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_vip"));
        headImage = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_head"));
        nameText = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_acc_name"));
        infoText = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_acc_inf"));

        // The header shows the username from the current session's loginBean, so a session with
        // login data must exist before the dialog is created.
        nameText.setText(SdkSessionManager.getInstance().getSession().loginBean.getUsername());

        switchAccountButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        taiyiButton.setOnClickListener(this);
        gameButton.setOnClickListener(this);
        vipButton.setOnClickListener(this);
        // Only a VIP value of exactly 1 shows the VIP entry; any other value hides it with GONE,
        // so it takes no space in the layout.
        if (SdkSessionManager.getInstance().getSession().loginBean.getVip() == 1) {
            vipButton.setVisibility(View.VISIBLE);
        } else {
            vipButton.setVisibility(View.GONE);
        }

        // With a positive count the label reads, for example, 通知 (3); the span covers indexes 0 to
        // 2, so only the word 通知 is grey and the count keeps the view's own colour. A count of
        // zero or less shows the bare word, which is grey in full.
        if (SdkSessionManager.getInstance().getSession().loginBean.getNoticeNum()>0){
            String text = "通知 ("+SdkSessionManager.getInstance().getSession().loginBean.getNoticeNum()+")";
            int start = text.indexOf("通知");
            int end = start + "通知".length();
            //创建一个 SpannableStringBuilder 对象
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after the word take on the grey,
            // while text inserted before it does not.
            builder.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            infoText.setText(builder);
        }else {
            String text = "通知";
            int start = text.indexOf("通知");
            int end = start + "通知".length();
            //创建一个 SpannableStringBuilder 对象
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            infoText.setText(builder);
        }

        // The notice line itself is the entry to the NOTICE dialog, handled as the last case in
        // onClick.
        infoText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == accountButton) {// 账户管理
            // When isFastClick reports a rapid repeat, the click is ignored entirely, with no log
            // and no dialog; the same guard wraps every branch below.
            if (!CommonUtils.isFastClick()) {
                // Each branch sends its own event code before opening its dialog.
                NetworkManager2.getInstance().sendEventLog(activity, "15");
                DialogController.getInstance().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
            }
        } else if (v == switchAccountButton) {// 切换账号
            if (!CommonUtils.isFastClick()) {
                NetworkManager2.getInstance().sendEventLog(activity, "22");
                // The menu is dismissed before switchAccount is called; unlike the other branches,
                // this one opens no floating dialog.
                DialogController.getInstance().dismissDialog();
                SdkSessionManager.getInstance().switchAccount();
            }
        } else if (v == giftButton) {// 礼包
            if (!CommonUtils.isFastClick()) {
                NetworkManager2.getInstance().sendEventLog(activity, "16");
                DialogController.getInstance().showFloatDialog(activity,DialogController.FLOAT_DIALOG_TYPE.GIFT, null);
            }
        } else if (v == noticeButton) {// 公告
            if (!CommonUtils.isFastClick()) {
                NetworkManager2.getInstance().sendEventLog(activity, "17");
                 DialogController.getInstance().showFloatDialog(activity,DialogController.FLOAT_DIALOG_TYPE.GONGGAO, null);
            }
        } else if (v == serviceButton) {// 客服
            if (!CommonUtils.isFastClick()) {
                NetworkManager2.getInstance().sendEventLog(activity, "18");
                DialogController.getInstance().showFloatDialog(activity,DialogController.FLOAT_DIALOG_TYPE.SERVICE, null);
            }
        } else if (v == taiyiButton) {// 公众号
            if (!CommonUtils.isFastClick()) {
                NetworkManager2.getInstance().sendEventLog(activity, "19");
                DialogController.getInstance().showFloatDialog(activity,DialogController.FLOAT_DIALOG_TYPE.GONGZHONGHAO, null);
            }
        } else if (v == gameButton) {// 游戏
            if (!CommonUtils.isFastClick()) {
                NetworkManager2.getInstance().sendEventLog(activity, "20");
                DialogController.getInstance().showFloatDialog(activity,DialogController.FLOAT_DIALOG_TYPE.GAME, null);
            }
        } else if (v == vipButton) {// VIP
            if (!CommonUtils.isFastClick()) {
                NetworkManager2.getInstance().sendEventLog(activity, "21");
                DialogController.getInstance().showFloatDialog(activity,DialogController.FLOAT_DIALOG_TYPE.VIP, null);
            }
        } else if (v == infoText) {// 通知
            if (!CommonUtils.isFastClick()) {
                NetworkManager2.getInstance().sendEventLog(activity, "14");
                DialogController.getInstance().showFloatDialog(activity,DialogController.FLOAT_DIALOG_TYPE.NOTICE, null);
            }
        }
    }

}
