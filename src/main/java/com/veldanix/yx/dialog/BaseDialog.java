/*
 * Base for the SDK's dialogs: the constructor builds a non-cancelable, untitled window with a
 * transparent background and an animation style found by name. Subclasses get a main-looper
 * handler, a toast helper and a params map they read while building views. timing asks the server
 * about users whose true-name type is "4", cancelling the TimerHolder timer and task and opening
 * the real-name dialog when the answer is "1". For any other type it cancels them at once.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.TimerHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDialog extends Dialog {
    /**
     * Bound to the main looper, so network callbacks can post toasts and dialogs onto the main
     * thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private  Map<String, Object> outerParams;

    public BaseDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(SharedPrefsWriter.getResourceId(activity, "dialogWindowAnim", "style"));
            // requestFeature must come before any content is set; doing it here keeps it ahead of
            // the setContentView calls subclasses make in onCreate.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Colour 0 is fully transparent, so only the layout's own background shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));

        }

    }

    protected void showToast(String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must be called before the dialog is first shown, since subclasses read these params while
     * building their views in onCreate.
     */
    public void setOuterParams(Map<String, Object> params) {
        this.outerParams = params;
    }

    public Map<String, Object> getOuterParams() {
        return outerParams;
    }


    public void timing(final Activity activity,final String acc){
        String rName = SdkSessionManager.onInitSuccess().getUserInfo().loginBean.getTrueNameType();
        if ("4".equals(rName)) {
            NetworkManager2.getInstance().checkTiming(activity,acc, new LoadCallback<String>() {
                @Override
                public void onSuccess2(String data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a result of "1" stops the timers and asks for real-name entry;
                            // any other value leaves the timers running.
                            if(data.equals("1")){
                                if(TimerHolder.timer != null){
                                    TimerHolder.timer.cancel();
                                }
                                if(TimerHolder.timerTask != null){
                                    TimerHolder.timerTask.cancel();
                                }
                                DialogController.hideDelayedToast().showRealNameDialog(activity);
                            }

                        }
                    });

                }

                @Override
                public void onFailure2(int code, final String msg, final String data) {

                    // An error body with a title shows a titled logout tip; a body without one, or
                    // no body, shows the message as a toast; a body that is not JSON is only
                    // logged.
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            final String title = jsonObject.optString("title");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(title)) {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("title", title);
                                        params.put("content", msg);
                                        DialogController.hideDelayedToast().showLogoutTipDialog( params);
                                    }else{
                                        SdkSessionManager.onInitSuccess().showToast(msg);
                                    }
                                }
                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        SdkSessionManager.onInitSuccess().showToast(msg);
                    }
                }

            });
        } else {
            // Users of any other true-name type need no server check, so the timers are stopped
            // right away.
            if(TimerHolder.timer != null){
                TimerHolder.timer.cancel();
            }
            if(TimerHolder.timerTask != null){
                TimerHolder.timerTask.cancel();
            }
        }
    }

}
