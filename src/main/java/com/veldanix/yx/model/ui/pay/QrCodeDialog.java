/*
 * Shows a payment QR code decoded from a comma-separated string whose second part is Base64 image
 * data, along with a live expiry countdown. When the countdown ends or the close icon is pressed,
 * checkPayResult queries the current order, updates the session and reports success or failure
 * before finishing the host activity. The dialog cannot be cancelled and swallows the back key.
 * Overriding dismiss cancels the timer so no tick or finish runs after the dialog is gone. Image
 * display goes through qrHandler, which either shows the code and a tip or falls back to an
 * alternate tip.
 */
package com.veldanix.yx.model.ui.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.Map;

import org.json.JSONObject;

public class QrCodeDialog extends BaseDialog implements View.OnClickListener {

    private UserInfo userInfo;
    private ImageView closeView;
    private ImageView qrImageView;
    private TextView timerView;
    private TextView wechatTipView;
    private TextView payTipView;

    private CountDownTimer countDownTimer;

    /**
     * Expected to hold a prefix and Base64 data separated by a comma; only the second
     * comma-separated part is decoded.
     */
    private String code = "";
    /**
     * Derived from the "second" param times 1000, e.g. "120" gives 120000 ms; zero or negative
     * values fall back to the fixed five-minute timer.
     */
    private long countdownMillis = 0;
    private Activity activity;
    private int defaultCountdownMillis = 20000;

    public QrCodeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Zero-pads minutes and seconds to two digits, e.g. 125000 ms gives 2 min 5 s, "02:05"; 754000
     * gives "12:34"; minutes are not capped, so 3600000 gives "60:00".
     */
    public String formatTime(long millis) {
        int minutes = (int) (millis / 1000 / 60);
        int seconds = (int) ((millis / 1000) % 60);
        String time;

        if (minutes < 10) {
            if (seconds < 10) {
                time = "0" + minutes + ":0" + seconds;
            } else {
                time = "0" + minutes + ":" + seconds;
            }
        } else {
            if (seconds < 10) {
                time = minutes + ":0" + seconds;
            } else {
                time = minutes + ":" + seconds;
            }
        }
        return time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置内容
        setContentView(ResourceHelper.getLayoutId(getContext(),"yw_dialog_wechat_code"));

        closeView = findViewById(ResourceHelper.getIdId(getContext(),"yw_code_wechat_ewm_close"));
        qrImageView = findViewById(ResourceHelper.getIdId(getContext(),"yw_code_wechat_ewm_code"));
        wechatTipView = findViewById(ResourceHelper.getIdId(getContext(),"yw_code_wechat_tip"));
        timerView = findViewById(ResourceHelper.getIdId(getContext(),"yw_code_wechat_ewm_time"));
        payTipView = findViewById(ResourceHelper.getIdId(getContext(),"yw_code_wechat_tip"));

        // 设置屏幕外部不可取消
        setCancelable(false);
        closeView.setOnClickListener(this);

        userInfo = SdkSessionManager.getInstance().getSession();

        Map<String, Object> params = getOuterParams();
        if (params != null) {
            code = (String) params.get("code");
            // parseInt throws NumberFormatException when "second" is missing or not numeric, so
            // params must carry a numeric string.
            countdownMillis = Integer.parseInt((String)params.get("second"))*1000;
        }

        String[] codeParts = code.split(",");
        // With fewer than two parts an empty array is used, decodeByteArray returns null and the
        // fallback tip is shown instead of the code.
        byte[] qrCodeBytes = codeParts.length > 1 ? Base64.decode(codeParts[1], Base64.DEFAULT) : new byte[0];

        Bitmap qrCodeBitmap = BitmapFactory.decodeByteArray(qrCodeBytes, 0, qrCodeBytes.length);

        // A decoded bitmap is shown via message 0 and starts the countdown; no timer is started
        // when decoding fails.
        if (qrCodeBitmap != null) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = qrCodeBitmap;
            qrHandler.sendMessage(msg);
            // 添加倒计时功能
            if (countdownMillis>0){
                // Ticks once per second; each tick rebuilds the label from the fixed prefix plus
                // formatTime and colors the prefix span with ColorLinkSpan.
                countDownTimer = new CountDownTimer(countdownMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String tip = "\u4e8c\u7ef4\u7801\u5931\u6548\u5012\u8ba1\u65f6\uff1a" + formatTime(millisUntilFinished);
                        int start = CommonUtils.indexOf(tip,"\u4e8c\u7ef4\u7801\u5931\u6548\u5012\u8ba1\u65f6\uff1a");
                        SpannableString spannableString = new SpannableString(tip);
                        spannableString.setSpan(new ColorLinkSpan("#FF565656"), start, start+"\u4e8c\u7ef4\u7801\u5931\u6548\u5012\u8ba1\u65f6\uff1a".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timerView.setText(spannableString);
                    }

                    @Override
                    public void onFinish() {

                        // On expiry the order is queried first, then dismiss also cancels the
                        // timer.
                        checkPayResult();
                        dismiss();
                    }
                }.start();
            }else {
                // Same countdown as above but with a fixed 300000 ms, i.e. five minutes, when no
                // positive duration was supplied.
                countDownTimer = new CountDownTimer(300000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String tip = "\u4e8c\u7ef4\u7801\u5931\u6548\u5012\u8ba1\u65f6\uff1a" + formatTime(millisUntilFinished);
                        int start = CommonUtils.indexOf(tip,"\u4e8c\u7ef4\u7801\u5931\u6548\u5012\u8ba1\u65f6\uff1a");
                        SpannableString spannableString = new SpannableString(tip);
                        spannableString.setSpan(new ColorLinkSpan("#FF565656"), start, start+"\u4e8c\u7ef4\u7801\u5931\u6548\u5012\u8ba1\u65f6\uff1a".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timerView.setText(spannableString);
                    }

                    @Override
                    public void onFinish() {

                        checkPayResult();
                        dismiss();
                    }
                }.start();
            }
        } else {
            qrHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Created by the no-argument Handler constructor during construction, so it is bound to the
     * looper of the thread that builds the dialog. Message 0 sets the QR bitmap and the colored
     * pay tip; message 1 hides the image and pay tip and shows the alternate tip.
     */
    private Handler qrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bitmap qrCodeBitmap = (Bitmap) msg.obj;
                    qrImageView.setImageBitmap(qrCodeBitmap);
                    payTipView.setVisibility(View.VISIBLE);
                    String message_en = "\u4f7f\u7528\u5fae\u4fe1\u6216\u652f\u4ed8\u5b9d\u626b\u7801\u5b8c\u6210\u652f\u4ed8\n\n\u8bf7\u786e\u4fdd\u626b\u7801\u652f\u4ed8\u5b8c\u6210\u540e\u518d\u5173\u95ed\u5f39\u7a97\uff0c\u5426\u5219\u53ef\u80fd\u5bfc\u81f4\u5145\u503c\u4e0d\u5230\u8d26\u3002";
                    String message = "\u4f7f\u7528\u5fae\u4fe1\u6216\u652f\u4ed8\u5b9d\u626b\u7801\u5b8c\u6210\u652f\u4ed8";
                    // 找到提示文字在全文中的位置
                    int startIndex = CommonUtils.indexOf(message_en,message);
                    SpannableString spannableString = new SpannableString(message_en);
                    // 设置文字颜色为灰色
                    spannableString.setSpan(new ColorLinkSpan("#FF565656"), startIndex, startIndex + message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    payTipView.setText(spannableString);
                    break;
                case 1:
                    qrImageView.setVisibility(View.GONE);
                    payTipView.setVisibility(View.GONE);
                    wechatTipView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // The timer is cancelled on every dismiss path, including the one onFinish itself takes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Closing the dialog always queries the payment result before the dialog is dismissed
        // through the controller.
        if (v == closeView){
            checkPayResult();
            DialogController.getInstance().dismissDialog();
            DialogController.getInstance().hideDelayedToast();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning false without calling super keeps the back key from reaching the default
        // handling, in addition to setCancelable(false).
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a waiting toast and queries the current order by id; both outcomes post to the main
     * looper, hide the toast, clear the session's paying flag and finish the host activity.
     */
    public void checkPayResult() {
        DialogController.getInstance().showDelayedToast("\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
        NetworkManager2.getInstance().queryOrder(activity, userInfo.currentOrder.getOrderId(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideDelayedToast();
                        SdkSessionManager.getInstance().getSession().paying = false;
                        // When the session needs its order synced, money, goodsId, goodsName and
                        // reportState are copied from the response, with 0 for missing numbers and
                        // optString's default for missing strings.
                        if (userInfo.needSyncOrder){
                            SdkSessionManager.getInstance().getSession().money = data.optInt("money" ,0);
                            SdkSessionManager.getInstance().getSession().goodsId = data.optString("goodsId");
                            SdkSessionManager.getInstance().getSession().goodsName = data.optString("goodsName");
                            SdkSessionManager.getInstance().getSession().reportState = data.optInt("reportState" ,0);
                        }
                        SdkSessionManager.getInstance().onPaySuccess(userInfo.currentOrder.getOrderId());
                        activity.finish();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message, String originalBody) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideDelayedToast();
                        SdkSessionManager.getInstance().getSession().paying = false;
                        // An empty server message is replaced by a fixed text, so the pay callback
                        // always receives a non-empty message with the server's error code.
                        if (TextUtils.isEmpty(message)){
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(),errorCode, "\u53d6\u6d88\u652f\u4ed8");
                        }else {
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(),errorCode, message);
                        }
                        activity.finish();
                    }
                });
            }
        });
    }
}
