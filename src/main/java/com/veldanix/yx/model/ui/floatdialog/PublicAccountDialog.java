/*
 * Shows a public-account panel with a QR image and a tip line naming the account. initView
 * inflates the layout. When the session has a serviceQr, a new thread loads the bitmap and sends
 * it as message 0 to imageHandler, which sets it on qrImage on the handler's thread; otherwise a
 * bundled QR drawable is shown. The tip text shows the account name in red, using the session's
 * wechatName, or a fixed built-in name when wechatName is empty.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

/**
 * 公众号
 *
 */
public class PublicAccountDialog extends BaseDialog implements View.OnClickListener {

    private View dialogView;
    // 关闭
    private ImageView closeButton;
    // 提示
    private TextView tipText;
    // 二维码
    ImageView qrImage;
    /**
     * Captured when the dialog is constructed; both the QR thread and the tip text read serviceQr
     * and wechatName from this reference.
     */
    UserInfo user = SdkSessionManager.getInstance().getSession();
    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread that constructs the dialog, and the loader thread's bitmap is applied on that thread.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bitmap b = (Bitmap) msg.obj;
                    qrImage.setImageBitmap(b);
                    break;
            }
        }
    };

    private Activity activity;

    public PublicAccountDialog(Activity activity) {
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

        dialogView = inflater.inflate(ResourceHelper.getLayoutId(context, "yw_dialog_float_ggh"), null);
        closeButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_ggh_close"));
        tipText = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_ggh_txt"));
        qrImage = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_ggh_img"));
        // An empty or null serviceQr skips the load and sets the bundled drawable as the image's
        // background instead of its bitmap.
        if (!TextUtils.isEmpty(user.serviceQr)) {
            // 子线程加载二维码图片，再交给主线程显示
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap b = CommonUtils.loadBitmap(user.serviceQr);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = b;
                    // If loadBitmap returns null, that is still sent, and setImageBitmap(null)
                    // then leaves the image empty.
                    imageHandler.sendMessage(msg);
                }
            }).start();
        } else {
            qrImage.setBackgroundResource(ResourceHelper.getDrawableId(activity, "yw_icon_qrcode"));
        }
        if (!TextUtils.isEmpty(user.wechatName)) {
            String s = "请认准官方唯一微信公众号：" + user.wechatName + "\n即刻关注，领取更多惊喜福利！";
            //获取文本字符的起始位置
            int start = s.indexOf(user.wechatName);
            int end = start + user.wechatName.length();

            //创建一个 SpannableStringBuilder 对象
            SpannableStringBuilder builder = new SpannableStringBuilder(s);
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tipText.setText(builder);
        } else {
            String s = "请认准官方唯一微信公众号：示例公众号\n即刻关注，领取更多惊喜福利！";
            //获取文本字符的起始位置
            int start = s.indexOf("示例公众号");
            int end = start + "示例公众号".length();
            //创建一个 SpannableStringBuilder 对象
            SpannableStringBuilder builder = new SpannableStringBuilder(s);
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tipText.setText(builder);
        }

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing goes through DialogController rather than dismissing this dialog directly.
        if (v == closeButton) {// 关闭
            DialogController.getInstance().dismissDialog();
        }
    }

}
