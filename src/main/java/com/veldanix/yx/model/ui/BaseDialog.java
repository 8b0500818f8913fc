/*
 * Base for SDK dialogs: a non-cancelable, untitled window with a transparent background and an
 * animation style looked up by name. It also provides a main-thread Handler that subclasses use to
 * post UI work from network callbacks. Callers attach a parameter map with setOuterParams before
 * showing, and subclasses read it while building their views. timing checks the session's
 * real-name type: for "4" it asks the server and, on the reply "1", stops the shared timer and
 * opens the real-name dialog; for any other type it only stops the timer. Server errors appear as
 * a logout tip dialog when the error body has a title, otherwise as a toast.
 */
package com.veldanix.yx.model.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.ResourceHelper;
import com.veldanix.yx.model.utils.TimerHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDialog extends Dialog {

    /**
     * Bound to the main looper, so work posted from network threads runs on the UI thread.
     */
    public Handler handler;
    protected int state = 0;
    protected int pendingCount = 0;

    /**
     * Kept by reference. Subclasses read it in onCreate, so it must be set before show().
     */
    private Map<String, Object> outerParams;

    public BaseDialog(@NonNull Activity context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(ResourceHelper.getResourceId(context, "dialogWindowAnim", "style"));
            // requestFeature has to come before any content is set, and the constructor runs
            // before any subclass calls setContentView in onCreate.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A color of 0 is fully transparent, so only the layout's own background is drawn.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }


    public void setOuterParams(Map<String, Object> outerParams) {
        this.outerParams = outerParams;
    }

    public Map<String, Object> getOuterParams() {
        return outerParams;
    }

    public void showToast(String message) {
        // Posting through the handler lets showToast be called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void timing(Activity context, String trueName) {
        // Calling equals on the literal treats a null type like any other non-"4" value, which
        // goes to the else branch.
        if ("4".equals(SdkSessionManager.getInstance().getSession().loginBean.getTrueNameType())) {
            NetworkManager2.getInstance().getRealNameTimeout(context, trueName, new ResultCallback<String>() {
                @Override
                public void onSuccess(final String s) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the reply "1" stops the timers and opens the dialog; any other
                            // reply leaves the timers running.
                            if (s.equals("1")) {
                                // Each field is checked on its own because either may be unset;
                                // Timer.cancel also drops every task still scheduled on it.
                                if (TimerHolder.timer != null) {
                                    TimerHolder.timer.cancel();
                                }
                                if (TimerHolder.timerTask != null) {
                                    TimerHolder.timerTask.cancel();
                                }
                                DialogController.getInstance().showRealNameDialog(context);
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, final String message, final String errorResult) {
                    if (!TextUtils.isEmpty(errorResult)) {
                        try {
                            // Example: {"title":"Notice"} opens a tip dialog titled "Notice" with
                            // message as its content, while {} or an empty title shows message as
                            // a toast.
                            JSONObject jsonObject = new JSONObject(errorResult);
                            final String title = jsonObject.optString("title");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(title)) {
                                        Map<String, Object> objectMap = new HashMap<>();
                                        objectMap.put("title", title);
                                        objectMap.put("content", message);
                                        DialogController.getInstance().showLogoutTipDialog(objectMap);
                                    } else {
                                        SdkSessionManager.getInstance().showToast(message);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // An unparsable errorResult shows nothing to the user; the stack trace
                            // is only printed.
                            e.printStackTrace();
                        }
                    } else {
                        SdkSessionManager.getInstance().showToast(message);
                    }
                }
            });
        } else {
            // For types other than "4", the timers stop without any server call or dialog.
            if (TimerHolder.timer != null) {
                TimerHolder.timer.cancel();
            }
            if (TimerHolder.timerTask != null) {
                TimerHolder.timerTask.cancel();
            }
        }
    }
}
