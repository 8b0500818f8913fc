/*
 * Shows the account-and-password login dialog. onCreate builds the views from a named layout,
 * fills in the credentials saved on the session's loginInfo, and sends taps on its eight clickable
 * views through one onClick. A login tap passes the logged-in and agreement checks, trims both
 * fields and hands them to signIn. signIn checks their lengths and starts the network sign-in,
 * whose callbacks are posted to the dialog's handler before they touch the session or open other
 * dialogs. The saved-account dropdown is a PopupWindow over a ListView whose adapter reads the
 * session's accountList from the last entry first; a row either fills the fields or deletes that
 * account after confirmation.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.LoginInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录
 */
public class LoginAccountDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView agreementText; // 同意协议
    private TextView forgetText;
    private Button loginButton;
    private LinearLayout phoneLayout;
    private FrameLayout loginMoreLayout;
    private LinearLayout registerLayout;
    private ImageView eyeIcon;//眼睛
    private ImageView checkIcon;//同意协议
    /**
     * True while the password is masked, not while it is visible: initViews starts the field
     * masked, and the eye branch of onClick switches to plain text when this is true, then flips
     * it.
     */
    final boolean[] passwordVisible = {true};//输入法可见不可见
    private FrameLayout accountContainer;
    /**
     * Session UserInfo read in initViews; the adapter and showMorePopup read its accountList and
     * the sign-in success path writes its loginBean, so onCreate must have run before any of them.
     */
    private UserInfo accountState;
    private PopupWindow morePopup;
    /**
     * Tracks whether showMorePopup last showed the popup; showMorePopup and dismissMorePopup use
     * it to decide between showing and closing.
     */
    private boolean morePopupShowing = false;
    private AccountListAdapter listAdapter;
    private ListView accountList;
    /**
     * Starts true, so login is allowed until the check icon is tapped off.
     */
    final boolean[] agreementChecked = {true};//默认同意协议
    private TextView titleText;
    private LinearLayout closeButtonLayout;

    public LoginAccountDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Builds one dropdown row: an empty spacer, the account title and a close button, weighted 1,
     * 8 and 2, so a row 110 px wide splits into 10, 80 and 20 px. As a side effect it overwrites
     * the titleText and closeButtonLayout fields with this row's views, and getView reads them
     * right after this call.
     */
    private LinearLayout buildTitleBar(Context activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        titleText = new TextView(activity);
        titleText.setTextColor(0xc0000000);//设置字体颜色
        titleText.setTextSize(16F);//设置字体大小
        header.addView(titleText);//header(标题) 布局容器 里面放 titleText

        closeButtonLayout = createImageButton("yw_close_little", 2f, activity);
        View menu = new View(activity);

        layout.addView(menu, createColumnParams(1f));
        layout.addView(header, createColumnParams(8f));//标题栏 占8 比例
        LinearLayout bt = closeButtonLayout;
        // Uses the container's measured height, which is 0 before layout; a container 100 px tall
        // gives a close button 85 px tall.
        double height = accountContainer.getHeight();//获取父布局"yw_fl_acc"高度
        layout.addView(bt, new LinearLayout.LayoutParams(0, (int) (height * 0.85), 2f));


        return layout;
    }

    /**
     * Zero width with MATCH_PARENT height, so the weight alone shares out the row's width.
     */
    protected LinearLayout.LayoutParams createColumnParams(float weight) {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
    }

    /**
     * The weight sum is the icon weight plus 2, so the centred icon gets part of the height:
     * weight 2 gives a sum of 4, and the icon fills half the column.
     */
    protected LinearLayout createImageButton(String icon, float weight, Context activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setWeightSum(weight + 2f);

        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(SharedPrefsWriter.getDrawableId(this.activity, icon));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layout.addView(imageView, createRowParams(weight));

        return layout;
    }

    /**
     * Zero height with MATCH_PARENT width, so the weight shares out the column's height.
     */
    protected LinearLayout.LayoutParams createRowParams(float weight) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
    }

    /**
     * Runs once from onCreate; the findViewById lookups only work after setContentView has
     * installed the layout.
     */
    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayoutId(this.activity, "yw_dialog_login_acc"));

        accountInput = findViewById(DisplayHelper.getIdentifier3("yw_et_login_acc_acc", "id"));
        passwordInput = findViewById(DisplayHelper.getIdentifier3("yw_et_login_acc_pass", "id"));

        agreementText = findViewById(DisplayHelper.getIdentifier3("yw_tv_login_acc_agreement", "id"));
        forgetText = findViewById(DisplayHelper.getIdentifier3("yw_tvt_login_acc_forget", "id"));
        loginButton = findViewById(DisplayHelper.getIdentifier3("yw_bt_login_acc_login", "id"));

        phoneLayout = findViewById(DisplayHelper.getIdentifier3("yw_ll_login_acc_phone", "id"));
        registerLayout = findViewById(DisplayHelper.getIdentifier3("yw_ll_login_acc_register", "id"));
        eyeIcon = findViewById(DisplayHelper.getIdentifier3("yw_et_login_acc_eye", "id"));
        checkIcon = findViewById(DisplayHelper.getIdentifier3("yw_iv_login_acc_checked", "id"));
        loginMoreLayout = findViewById(DisplayHelper.getIdentifier3("yw_fl_login_acc_loginMore", "id"));
        accountContainer = findViewById(DisplayHelper.getIdentifier3("yw_fl_acc", "id"));

        accountState = SdkSessionManager.getInstance().getSession();
        // Register mode 0 hides the register entry, and any other value shows it.
        if (accountState.registerMode == 0) {
            registerLayout.setVisibility(View.GONE);
        } else {
            registerLayout.setVisibility(View.VISIBLE);
        }

        agreementText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        checkIcon.setOnClickListener(this);
        loginMoreLayout.setOnClickListener(this);
        // Starts masked, which matches passwordVisible starting true.
        passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

        // Event log "4" is sent each time the dialog is created, before any user input.
        NetworkManager2.getInstance().sendEventLog(activity, "4");
        String username = null;
        String password = null;

        // With no saved loginInfo both fields get null, which leaves them empty.
        LoginInfo loginInfo = accountState.loginInfo;
        if (loginInfo != null) {
            username = loginInfo.getU();
            password = accountState.loginInfo.getP();
        }
        accountInput.setText(username);
        passwordInput.setText(password);
    }

    /**
     * 验证账号和密码是否符合要求
     */
    public boolean validateInput(String account, String password) {

        // Accepts any non-null account of four or more characters, so "abc" fails and "abcd"
        // passes. Only the first failing check shows a toast, because the method returns right
        // after it.
        if (account == null || account.length() < 4) {
            Toast.makeText(activity, "账号应为6–20个数字，字母或下划线", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (password == null || password.length() < 4) {
            Toast.makeText(activity, "密码应至少为6个字符，区分大小写", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Stops early on invalid input. Otherwise it replaces the loading view with a delayed toast
     * and starts the network sign-in. Both callback branches post to the handler, so the dialog
     * and session work happens there and not on the calling thread.
     */
    private void signIn(String account, String password) {
        if (!validateInput(account, password)) {
            return;
        }
        DialogController.getInstance().hideLoading();

        DialogController.getInstance().showDelayedToast(null);
        // "util.consumer.signin" is passed as the request's method name, together with the trimmed
        // credentials.
        NetworkManager2.getInstance().signIn(activity, "util.consumer.signin", account, password, new LoadCallback<LoginBean>() {

            @Override
            public void onFailure2(int errorCode, String errorMessage, String result) {
                // A failure closes the progress dialog first. Then a JSON result that has a
                // non-empty "title" shows a tip dialog; any other result reopens the login sign
                // dialog and reports the code and message to the sign-in callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject updateBean = null;
                            try {
                                updateBean = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A result that is not valid JSON leaves updateBean null, so title is
                            // null and the generic failure branch runs.
                            String title = updateBean == null ? null : updateBean.optString("title");
                            if (!TextUtils.isEmpty(title)) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("title", title);
                                map.put("content", errorMessage);
                                // Type "1" marks this tip as coming from login; the registration
                                // path in SignInResultRunnable uses "2".
                                map.put("type", "1");
                                DialogController.getInstance().showTipDialog(activity, map);
                            } else {
                                DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMessage);
                            }
                        } else {
                            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onSuccess2(LoginBean loginBean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                        // The bean is stored on the session before onLoginSuccess runs.
                        accountState.loginBean = loginBean;
                        SdkSessionManager.getInstance().onLoginSuccess(loginBean);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // Taps on login are ignored when SpUtils already reports a logged-in state.
            if (SpUtils.isLoggedIn()) return;
            if (!agreementChecked[0]) {
                Toast.makeText(activity, "必须同意协议", Toast.LENGTH_SHORT).show();
                return;
            }
            // Trimming makes "  ab12  " arrive as "ab12", so only inner spaces count toward the
            // four-character minimum.
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            signIn(account, password);
        } else if (v == registerLayout) {
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
        } else if (v == forgetText) {
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
        } else if (v == loginMoreLayout) {
            showMorePopup();
        } else if (v == agreementText) {
            DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.USER_AGREEMENT, "3");
        } else if (v == phoneLayout) {
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
        } else if (v == eyeIcon) {
            // Toggles between plain text and masked input and swaps the eye icon to match the new
            // state.
            if (passwordVisible[0]) {
                //密码明文
                passwordInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eyeIcon.setImageResource(DisplayHelper.getIdentifier3("yw_icon_eye_open", "drawable"));
                passwordVisible[0] = false;
            } else {
                //密码隐藏
                passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                eyeIcon.setImageResource(DisplayHelper.getIdentifier3("yw_icon_eye_close", "drawable"));
                passwordVisible[0] = true;
            }
        } else if (v == checkIcon) {
            // Toggles the agreement flag and icon together, so the login check at the top of
            // onClick always matches what the icon shows.
            if (agreementChecked[0]) {
                //未选中
                checkIcon.setImageResource(DisplayHelper.getIdentifier3("yw_login_user_default", "drawable"));
                agreementChecked[0] = false;
            } else {
                //选中
                checkIcon.setImageResource(DisplayHelper.getIdentifier3("yw_login_user_selected", "drawable"));
                agreementChecked[0] = true;
            }
        }
    }

    /**
     * Nulls the popup as well as hiding it, so the next showMorePopup builds a fresh ListView
     * while keeping the same adapter.
     */
    private void dismissMorePopup() {
        if (morePopupShowing && morePopup != null) {
            morePopup.dismiss();
            morePopup = null;
            morePopupShowing = false;
        }
    }

    /**
     * Does nothing when there are no saved accounts. The first tap builds and shows the popup, and
     * a tap while it is shown closes it.
     */
    private void showMorePopup() {
        if (accountState.accountList == null || accountState.accountList.size() < 1)
            return;
        if (morePopup == null) {
            if (listAdapter == null)
                listAdapter = new AccountListAdapter();

            accountList = new ListView(LoginAccountDialog.this.activity);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFAFFFFFF);
            // Radius pairs run top-left, top-right, bottom-right, bottom-left, so the top corners
            // stay square and the bottom ones get a 15 px radius.
            background.setCornerRadii(new float[]{
                    0, 0,
                    0, 0,
                    15, 15,
                    15, 15
            });
            background.setStroke(1, 0xFFD2D2D2);

            accountList.setBackground(background);
            accountList.setDivider(new ColorDrawable(0xFFC0C3C4));
            accountList.setDividerHeight(1);

            // The popup is as wide as the account field container, measured at the moment it is
            // first built.
            morePopup = new PopupWindow(accountList, accountContainer.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            accountList.setAdapter(listAdapter);
            // A non-null background is needed on older platform versions for setOutsideTouchable
            // to close the popup on an outside touch.
            morePopup.setBackgroundDrawable(new ColorDrawable());
            morePopup.setAnimationStyle(SharedPrefsWriter.getResourceId(this.activity, "LoginMorePopupAnimation", "style"));
            morePopup.setOutsideTouchable(true);

        } else if (morePopupShowing) {
            morePopup.dismiss();
            morePopupShowing = false;
            return;
        } else if (morePopupShowing)
            return;
        // Drops the list 1 px below the account container.
        morePopup.showAsDropDown(accountContainer, 0, 1);
        morePopupShowing = true;
    }

    /**
     * Closes the dropdown before the dialog itself, so the popup is not left open once the dialog
     * is gone.
     */
    @Override
    public void dismiss() {
        dismissMorePopup();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Lists the session's saved accounts in reverse order. Row taps fill the login fields, and
     * close-button taps delete the account after a confirmation.
     */
    class AccountListAdapter extends BaseAdapter {
        public AccountListAdapter() {
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            if (accountState.accountList == null)
                return 0;
            return accountState.accountList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the rows read their data from accountList directly, not
            // through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows take their views from the fields buildTitleBar just set, and recycled rows
            // reuse the holder stored in the row's tag.
            AccountItemHolder holder = null;
            if (convertView == null) {
                holder = new AccountItemHolder();
                convertView = buildTitleBar(activity);
                holder.closeButton = closeButtonLayout;
                holder.accountLabel = titleText;
                convertView.setTag(holder);
            } else {
                holder = (AccountItemHolder) convertView.getTag();
            }
            if (holder != null) {
                // Reverses the order: with three saved accounts, position 0 reads index 2 and
                // position 2 reads index 0.
                int index = accountState.accountList.size() - 1 - position;
                if (accountState.accountList.get(index) == null)
                    return null;

                final String account = accountState.accountList.get(index).getU();
                final String password = accountState.accountList.get(index).getP();

                convertView.setId(position);
                holder.bindIndex(position);
                holder.accountLabel.setText(account);
                // The listener captures this row's account and password, so a tap fills both
                // fields and closes the dropdown.
                holder.accountLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accountInput.setText(account);
                        passwordInput.setText(password);
                        dismissMorePopup();
                    }
                });

                // Asks for confirmation, then removes the account from the session's list through
                // SpUtils. The emptiness check below reads that same list.
                holder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(activity)
                                .setMessage("您确定要删除： "+account+"的账号信息吗？")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 点击"确定"按钮后删除账号
                                        SpUtils.removeAccount(activity, accountState.accountList, account);
                                        LoginInfo firstAccount = accountState.loginInfo;
                                        if (firstAccount != null) {
                                            firstAccount.getU();
                                            firstAccount.getP();
                                        }
                                        // 判断是否删除完所有账号信息，如果是，则关闭弹窗
                                        if (accountState.accountList.isEmpty()) {
                                            dismissMorePopup();
                                        } else {
                                            // 重新设置值
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the two views of a row that getView rebinds on reuse.
         */
        class AccountItemHolder {
            public LinearLayout closeButton;
            public TextView accountLabel;

            /**
             * Sets the view id of the close button and of the account input to the row position.
             */
            void bindIndex(int index) {
                closeButton.setId(index);
                accountInput.setId(index);
            }
        }
    }
}
