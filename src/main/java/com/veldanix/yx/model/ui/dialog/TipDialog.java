/*
 * Shows a modal tip whose title, HTML content and type come from the map returned by
 * getOuterParams. Its confirm button picks the follow-up. A title equal to one fixed string clears
 * the stored token and signs the session out. Any other title closes the dialog and dispatches a
 * failure with a code chosen by type, usually reopening a sign-in or registration dialog.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.Map;

public class TipDialog extends BaseDialog {
    private Activity activity;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private String title = "";
    private String content = "";
    private String type = "";

    public TipDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        //设置点击屏幕外部不可取消
        setCanceledOnTouchOutside(false);
        //设置内容
        setContentView(ResourceHelper.getLayoutId(activity,"yw_dialog_tip"));

        titleView = findViewById(DisplayUtils.getIdentifier("yw_tip_title","id"));
        contentView = findViewById(DisplayUtils.getIdentifier("yw_tip_content","id"));
        confirmView = findViewById(DisplayUtils.getIdentifier("yw_tip_confirm","id"));

        // Without params the empty-string defaults are kept; when present, each value is cast to
        // String, so the map must hold strings under these keys.
        Map<String, Object> params = getOuterParams();
        if (params!=null){
            title = (String) params.get("title");
            content = (String) params.get("content");
            type = (String) params.get("type");
        }
        titleView.setText(title);
        // Content is parsed as HTML, so markup in the message is rendered rather than shown
        // literally.
        contentView.setText(Html.fromHtml(content));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title matching this fixed string takes the sign-out path regardless of type.
                if ("\u4e0b\u7ebf\u901a\u77e5".equals(title)){
                    CommonUtils.saveString(activity, "token", "");
                    DialogController.getInstance().hideDelayedToast();
                    DialogController.getInstance().dismissDialog();
                    SdkSessionManager.getInstance().signOut();
                }else {
                    DialogController.getInstance().hideDelayedToast();
                    DialogController.getInstance().dismissDialog();
                    // Type mapping: "1" gives sign-in failure -3 and reopens LOGIN; "2" gives -2
                    // and REG; "3" gives -3 and REG_PHONE; any other type reports -4 on the pay
                    // callback and reopens nothing. ResetPasswordDialog sends "1".
                    if (type.equals("1")){
                        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(),-3, content);
                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                    }else if(type.equals("2")){
                        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(),-2, content);
                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
                    }else if(type.equals("3")){
                        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(),-3, content);
                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                    }else{
                        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(),-4,content);
                    }
                }
            }
        });
    }
}
