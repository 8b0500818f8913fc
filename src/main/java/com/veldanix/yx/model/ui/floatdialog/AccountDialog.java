/*
 * Shows the account-management panel of the floating menu and routes its four buttons to other
 * dialogs. initView inflates the layout by resource name through ResourceHelper, then sets the
 * real-name and bind buttons from the session's UserInfo captured when the dialog is constructed.
 * onClick reads that same UserInfo again, sets its fromFloat flag before opening the bind,
 * certification or reset flows, and hands every show or dismiss to the DialogController singleton.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.ResourceHelper;

/**
 * 账号管理Dialog
 */
public class AccountDialog extends BaseDialog implements View.OnClickListener {

    private View dialogView;
    // 实名
    private TextView realNameButton;
    // 切换
    private TextView changeButton;
    // 绑定
    private TextView bindButton;
    // 关闭
    private ImageView closeButton;

    /**
     * Read once when the dialog object is constructed; initView and onClick both work on this same
     * reference.
     */
    UserInfo user = SdkSessionManager.getInstance().getSession();

    private Activity activity;

    public AccountDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建对话框
        initView();
        setContentView(dialogView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initView() {
        Context context = getContext();
        // 获取布局服务
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with a null parent and attached later by setContentView in onCreate, so
        // initView must run before that call.
        dialogView = inflater.inflate(ResourceHelper.getLayoutId(context, "yw_dialog_float_acc"), null);
        realNameButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_acc_realname"));
        changeButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_acc_change"));
        bindButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_acc_bind"));
        closeButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_acc_close"));
        // A verified user gets a grey button labelled as done, an unverified one a red button
        // inviting verification.
        if (user.loginBean.isTrueName()) {
            realNameButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "yw_btn_grey"));
            realNameButton.setText("已认证");
            realNameButton.setClickable(false);
        } else {
            realNameButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "yw_btn_red"));
            realNameButton.setText("去认证");
            realNameButton.setClickable(true);
        }

        // The label only reflects whether a phone is bound; onClick uses the same flag to choose
        // between unbinding and binding.
        if (user.bindMobile) {
            bindButton.setText("去更换");
        } else {
            bindButton.setText("去绑定");
        }

        closeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // setOnClickListener marks the view clickable again, so even the grey verified button
        // still reaches onClick, which then only shows a toast.
        realNameButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {// 关闭
            DialogController.getInstance().dismissDialog();
        } else if (v == bindButton) {// 绑定
            // A bound phone opens the UNBIND floating dialog; otherwise fromFloat is set and the
            // BINDING_P dialog is opened through showDialog.
            if (user.bindMobile) {
                DialogController.getInstance().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.UNBIND, null);
            } else {
                user.fromFloat = true;
                DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.BINDING_P);
            }
        } else if (v == realNameButton) {// 认证
            if (user.loginBean.isTrueName()) {
                SdkSessionManager.getInstance().showToast("您已实名！");
            } else {
                user.fromFloat = true;
                DialogController.getInstance().showCertificationDialog(activity, false);
            }
        } else if (v == changeButton) {// 重置
            user.fromFloat = true;
            // Unlike the bind and real-name buttons, this one has no condition and always sets
            // fromFloat before opening the RESET dialog.
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.RESET);
        }
    }

}
