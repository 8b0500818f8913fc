/*
 * Shows the account-and-password login dialog and prefills it from the current login in the shared
 * UserData that PayCentreManager returns. Each tapped control is routed through onClick. Login
 * runs validateInput, closes the dialog through DialogController, shows a tip and calls
 * ApiClient.login; both callbacks post their work to handler, so views and userInfo are updated
 * there rather than on the calling thread. A drop-down PopupWindow lists savedLogins newest first:
 * tapping a name fills both fields, and the close icon removes that account after confirmation.
 * onCreate must run initViews before any click or popup, since listeners, userInfo and
 * accountFrame come from it.
 */
package com.veldanix.pay.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.bean.LoginInfo;
import com.veldanix.pay.model.bean.SessionState;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.DisplayUtil;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.model.utils.SdkUtils;
import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.result.CallbackRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登陆界面
 */
public class AccountLoginDialog extends BaseDialog implements View.OnClickListener {

    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private ImageView checkedView;
    private ImageView eyeView;
    private FrameLayout accountFrame;
    private LinearLayout phoneLayout;
    private LinearLayout registerLayout;
    private TextView agreementView;
    private TextView forgetView;
    private ImageView loginMoreView;
    private TextView accountTextView;
    private LinearLayout closeLayout;

    private ListView accountList;
    private AccountListAdapter adapter;
    private PopupWindow accountPopup;
    /**
     * Shared user state, set in initViews; the popup, the adapter and the login callbacks all read
     * it, so none of them may run before onCreate.
     */
    private UserData userInfo;

    /**
     * True while accountPopup is on screen; the popup object is kept after a toggle-close and
     * reused, so a non-null popup does not by itself mean it is visible.
     */
    private boolean popupShowing = false;

    /**
     * Single-element arrays let the flags change while the fields stay final; starting at true
     * means the agreement counts as accepted until the check icon is tapped.
     */
    final boolean[] agreementChecked = new boolean[]{true};
    /**
     * True while the password field uses the masked variation, matching the input type set in
     * initViews.
     */
    final boolean[] passwordHidden = new boolean[]{true};
    private Activity activity;

    public AccountLoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }
    /**
     * 控件初始化
     */
    private void initViews() {
        // Only the dialog's own controls close it; a touch outside is ignored.
        setCanceledOnTouchOutside(false);
        // The layout must be set before the findViewById calls below, otherwise they return null.
        setContentView(ResourceUtil.getLayoutId(activity, "yw_dialog_login_acc"));
        accountInput = findViewById(DisplayUtil.getResourceId("yw_et_login_acc_acc", "id"));
        passwordInput = findViewById(DisplayUtil.getResourceId("yw_et_login_acc_pass", "id"));
        agreementView = findViewById(DisplayUtil.getResourceId("yw_tv_login_acc_agreement", "id"));
        forgetView = findViewById(DisplayUtil.getResourceId("yw_tvt_login_acc_forget", "id"));
        loginButton = findViewById(DisplayUtil.getResourceId("yw_bt_login_acc_login", "id"));
        phoneLayout = findViewById(DisplayUtil.getResourceId("yw_ll_login_acc_phone", "id"));
        registerLayout = findViewById(DisplayUtil.getResourceId("yw_ll_login_acc_register", "id"));
        eyeView = findViewById(DisplayUtil.getResourceId("yw_et_login_acc_eye", "id"));
        checkedView = findViewById(DisplayUtil.getResourceId("yw_iv_login_acc_checked", "id"));
        loginMoreView = findViewById(DisplayUtil.getResourceId("yw_et_login_acc_loginMore", "id"));
        accountFrame = findViewById(DisplayUtil.getResourceId("yw_et_login_acc_fl", "id"));

        // The dialog handles every click itself; onClick tells the views apart by comparing
        // references.
        agreementView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        eyeView.setOnClickListener(this);
        checkedView.setOnClickListener(this);
        loginMoreView.setOnClickListener(this);
        // Starts masked, consistent with passwordHidden being true.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        userInfo = PayCentreManager.getInstance().getBaseInfo();

        String username = null;
        String password = null;
        // Prefills from the current login if one exists; with none, both fields get null text and
        // show empty.
        LoginInfo last = userInfo.currentLogin;
        if (last != null) {
            username = last.getU();
            password = userInfo.currentLogin.getP();
        }
        accountInput.setText(username);
        passwordInput.setText(password);
    }
    /**
     * 账号登录
     */
    private void loginAccount(String username, String password) {
        // When validation fails nothing else happens, since validateInput has already shown its
        // toast.
        if (validateInput(username, password)) {
            // The login dialog is closed and a tip shown before the request, so the error path has
            // to reopen a dialog itself.
            DialogController.getInstance().dismissDialog();
            DialogController.getInstance().showTip(null);
            ApiClient.getInstance().login(activity, "util.consumer.signin", username, password, new StatusCallback<SessionState>() {
                @Override
                public void onError(final int code, final String message, final String json) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogController.getInstance().dismissTipDelayed();
                            // An error body that is not valid JSON leaves jobj null and is handled
                            // like one without a title.
                            JSONObject jobj = null;
                            try {
                                jobj = new JSONObject(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String title = jobj == null ? "" : jobj.optString("title");
                            // A non-empty title shows the server message in an overlay of type
                            // "1"; otherwise the login dialog is reopened and the order callback
                            // receives the failure code and message.
                            if (!TextUtils.isEmpty(title)) {
                                //显示弹框
                                Map<String, Object> data = new HashMap<>();
                                data.put("title", title);
                                data.put("content", message);
                                data.put("type", "1");
                                DialogController.getInstance().showOverlayDialog(data);
                            } else {
                                DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                                PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getOrderCallback(), code, message);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final SessionState session) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogController.getInstance().dismissTipDelayed();
                            // Stores the session on the shared userInfo before choosing the next
                            // step.
                            userInfo.sessionState = session;

                            // Goes straight to handlePaySuccess only when a current login exists
                            // and either adult is set or that login's isTip() is false; e.g. adult
                            // false with isTip() true, or no current login at all, shows the TIP
                            // dialog instead.
                            if (userInfo.currentLogin != null && (userInfo.adult || !userInfo.currentLogin.isTip())) {
                                PayCentreManager.getInstance().handlePaySuccess(session);
                            } else {
                                DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.TIP);
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * 隐藏popup Window
     */
    private void hidePopup() {
        // Unlike the toggle-close in togglePopup, this drops the PopupWindow, so the next
        // togglePopup builds a fresh one sized to accountFrame's current width.
        if (popupShowing && accountPopup != null) {
            accountPopup.dismiss();
            accountPopup = null;
            popupShowing = false;
        }
    }
    /**
     * 显示 popup Window
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void togglePopup() {
        // With no saved logins the tap does nothing.
        ArrayList<LoginInfo> logins = userInfo.savedLogins;
        if (logins == null || logins.size() < 1) {
            return;
        }
        // Three states: no popup yet builds and shows one, a visible popup is dismissed but kept,
        // and a kept hidden popup is shown again.
        if (accountPopup == null) {
            if (adapter == null) {
                // The adapter outlives popup rebuilds and reads savedLogins directly, so a new
                // popup needs no separate refresh.
                adapter = new AccountListAdapter();
            }
            accountList = new ListView(activity);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xFAFFFFFF);
            // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the two
            // bottom corners are rounded.
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, 15, 15, 15, 15});
            drawable.setStroke(1, 0xFFD2D2D2);
            // View.setBackground needs API 16, which the method's TargetApi annotation declares.
            accountList.setBackground(drawable);
            ColorDrawable divider = new ColorDrawable(0xFFC0C3C4);
            accountList.setDivider(divider);
            int dividerHeight = 1;
            accountList.setDividerHeight(dividerHeight);
            // Width copies accountFrame's, so the frame must already be laid out; before layout
            // getWidth() returns 0.
            accountPopup = new PopupWindow(accountList, accountFrame.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            accountList.setAdapter(adapter);
            accountPopup.setBackgroundDrawable(new ColorDrawable());
            accountPopup.setOutsideTouchable(true);
            // Drops down one pixel below accountFrame with the left edges aligned.
            accountPopup.showAsDropDown(accountFrame, 0, 1);
            popupShowing = true;
        } else if (popupShowing) {
            accountPopup.dismiss();
            popupShowing = false;
        } else if (!popupShowing) {
            accountPopup.showAsDropDown(accountFrame, 0, 1);
            popupShowing = true;
        }
    }

    @Override
    public void dismiss() {
        // The popup is closed before the dialog so it is not left showing after the dialog goes
        // away.
        hidePopup();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built only here, so every other method assumes onCreate has run.
        initViews();
    }
    /**
     * 初始化下拉列表View Layout
     */
    private LinearLayout createHeaderLayout(Context context) {
        // Builds one list row from a 1-weight spacer, an 8-weight column holding the account name
        // and a 2-weight close icon, 11 width units in all.
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout textViewLayout = new LinearLayout(context);
        textViewLayout.setOrientation(LinearLayout.VERTICAL);
        textViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Kept in fields so getView can take this row's name view and close icon right after the
        // call; the fields always point at the row built most recently.
        accountTextView = new TextView(context);
        accountTextView.setTextColor(0xC0000000);
        accountTextView.setTextSize(16);
        textViewLayout.addView(accountTextView);
        closeLayout = createIconLayout("yw_close_little", 2f, context);
        View widthSpaceView = new View(context);
        headerLayout.addView(widthSpaceView, createHorizontalWeightParams(1f));
        headerLayout.addView(textViewLayout, createHorizontalWeightParams(8f));
        // The icon area is 85% of accountFrame's height, e.g. a 100-pixel frame gives 85 pixels;
        // the int cast rounds down.
        int closeLayoutHeight = (int) (accountFrame.getHeight() * 0.85);
        LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(0, closeLayoutHeight, 2f);
        headerLayout.addView(closeLayout, closeLayoutParams);
        return headerLayout;
    }

    protected LinearLayout createIconLayout(String iconName, float weight, Context context) {
        int iconId = ResourceUtil.getDrawableId(activity, iconName);
        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setOrientation(LinearLayout.VERTICAL);
        iconLayout.setGravity(Gravity.CENTER);
        // The icon is the only child and the weight sum is 2 plus its weight, so it takes
        // weight/(2+weight) of the height, e.g. half for weight 2, centred by the gravity.
        iconLayout.setWeightSum(2f + weight);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconLayout.addView(icon, createVerticalWeightParams(weight));
        return iconLayout;
    }

    /**
     * Zero width plus a weight lets the parent LinearLayout split horizontal space by weight.
     */
    protected LinearLayout.LayoutParams createHorizontalWeightParams(float weight) {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
    }

    /**
     * Zero height plus a weight lets a vertical LinearLayout split its height by weight.
     */
    protected LinearLayout.LayoutParams createVerticalWeightParams(float weight) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {//登录
            // Login is refused with a toast while the agreement box is unchecked.
            if (!agreementChecked[0]) {
                Toast.makeText(activity, "必须同意协议", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both fields are trimmed first, so leading or trailing spaces never reach
            // validateInput or the server.
            String username = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            loginAccount(username, password);
        } else if (view == registerLayout) {//注册
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
        } else if (view == forgetView) {//忘记密码
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
        } else if (view == loginMoreView) {//展示历史登录用户
            togglePopup();
        } else if (view == agreementView) {//用户协议
            // The trailing "3" is passed to showWebDialog as it stands; RegisterDialog passes "4"
            // for the same page.
            DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.USER_AGREEMENT, "3");
        } else if (view == phoneLayout) { //手机快速注册
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
        } else if (view == eyeView) { //明文密码
            // Both states keep TYPE_CLASS_TEXT and switch between the visible and masked password
            // variations.
            if (passwordHidden[0]) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eyeView.setImageResource(DisplayUtil.getResourceId("yw_icon_eye_open", "drawable"));
                passwordHidden[0] = false;
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeView.setImageResource(DisplayUtil.getResourceId("yw_icon_eye_close", "drawable"));
                passwordHidden[0] = true;
            }
        } else if (view == checkedView) { //同意协议
            // Each tap flips the flag and swaps the icon; the login branch above reads the flag.
            if (agreementChecked[0]) {
                checkedView.setImageResource(DisplayUtil.getResourceId("yw_login_user_default", "drawable"));
                agreementChecked[0] = false;
            } else {
                checkedView.setImageResource(DisplayUtil.getResourceId("yw_login_user_selected", "drawable"));
                agreementChecked[0] = true;
            }
        }
    }

    /**
     * Shows savedLogins newest first, building each row with createHeaderLayout and tagging it
     * with an AccountItemHolder for reuse.
     */
    class AccountListAdapter extends BaseAdapter {

        public AccountListAdapter() {
        }

        @Override
        public int getCount() {
            // Counts savedLogins live, so notifyDataSetChanged after a removal shrinks the list.
            return userInfo.savedLogins == null ? 0 : userInfo.savedLogins.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows read their data straight from savedLogins rather
            // than through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountItemHolder itemHolder;
            View rowLayout = convertView;

            // A new row takes closeLayout and accountTextView from the fields createHeaderLayout
            // has just set; they must be read now, before another row overwrites them.
            if (rowLayout == null) {
                itemHolder = new AccountItemHolder();
                rowLayout = createHeaderLayout(activity);
                itemHolder.rowLayout = closeLayout;
                itemHolder.nameTextView = accountTextView;
                rowLayout.setTag(itemHolder);
            } else {
                itemHolder = (AccountItemHolder) rowLayout.getTag();
            }
            if (itemHolder != null) {
                // 列表倒序显示，最近的账号在最上面
                int index = userInfo.savedLogins.size() - 1;
                // With 3 saved logins index is 2, so position 0 shows entry 2 and position 2 shows
                // entry 0.
                if (userInfo.savedLogins.get(index - position) == null) {
                    rowLayout = null;
                } else {
                    // account and password are captured as finals for the listeners; every bind
                    // replaces both listeners, so a recycled row acts on its current account.
                    final String account = userInfo.savedLogins.get(index - position).getU();
                    final String password = userInfo.savedLogins.get(index - position).getP();
                    rowLayout.setId(position);
                    itemHolder.setRowId(position);
                    itemHolder.nameTextView.setText(account);

                    // 监听账号切换
                    itemHolder.nameTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountInput.setText(account);
                            passwordInput.setText(password);
                            hidePopup();
                        }
                    });

                    // 删除某个账号
                    itemHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String infoContent = "您确定要删除： " + account + "的账号信息吗？";
                            new AlertDialog.Builder(activity).setMessage(infoContent).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removal passes the same savedLogins list that the adapter
                                    // reads.
                                    SdkUtils.removeAccount(activity, userInfo.savedLogins,account);
                                    if (userInfo.currentLogin != null) {
                                        String u = userInfo.currentLogin.getU();
                                        String p = userInfo.currentLogin.getP();
                                    }
                                    // Once the last account is gone the popup is closed; otherwise
                                    // the list is redrawn without the removed row.
                                    if (userInfo.savedLogins.isEmpty()) {
                                        hidePopup();
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }).setNegativeButton("取消", null).create().show();
                        }
                    });
                }
            }
            return rowLayout;
        }

        /**
         * Tag object that lets a recycled row reach its close icon and name view without searching
         * the view tree.
         */
        class AccountItemHolder {

            public LinearLayout rowLayout;

            public TextView nameTextView;

            void setRowId(int id) {
                rowLayout.setId(id);
                accountInput.setId(id);
            }
        }
    }
    /**
     * 账号密码格式验证
     */
    public boolean validateInput(String username, String password) {
        // The do-while(false) lets each check break at its first failure, so at most one message
        // is shown.
        boolean result = false;
        String err = null;
        do {
            // Username and password must each be non-null and at least 4 characters: "abc" fails,
            // "abcd" passes.
            if (username == null || username.length() < 4) {
                err = "账号应为6–20个数字，字母或下划线";
                break;
            }
            if (password == null || password.length() < 4) {
                err = "密码应至少为6个字符，区分大小写";
                break;
            }
            result = true;
        } while (false);
        if (err != null) {
            Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
        }
        // True only when both checks pass; on false the toast has already been shown.
        return result;
    }

}
