/*
 * Shows an account-and-password login dialog whose fields are prefilled from the session's current
 * account, and whose other controls open registration, phone registration, password recovery and
 * the user agreement through DialogController. onClick works out which view was tapped. On the
 * login path it validates the input, closes the dialogs, shows a delayed toast and calls
 * NetworkManager2, whose callbacks post through handler to store the result in the session or show
 * an error. A drop-down PopupWindow lists the session's saved accounts in reverse of their stored
 * order, and lets the user fill the fields from one or delete it after confirmation. togglePopup,
 * dismissPopup and the adapter share the popupWindow and popupShowing state, and dismiss closes
 * the popup before the dialog.
 */
package com.veldanix.yx.model.ui.dialog;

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

import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog itself is the click listener for every view wired in initViews, so onClick tells them
 * apart by comparing the clicked view against these fields.
 */
public class AccountLoginDialog extends BaseDialog implements View.OnClickListener {
    private EditText passwordInput;
    private EditText accountInput;
    private LinearLayout registerLayout;
    private PopupWindow popupWindow;
    private FrameLayout loginMoreLayout;
    private Button loginButton;
    private FrameLayout accountLayout;
    private ImageView eyeIcon,checkedIcon;
    /**
     * Single-element array, so the final field can still change; true while the password field
     * shows masked text, which matches the input type set in initViews.
     */
    final boolean[] passwordVisible = { true };
    /**
     * Session object read once in initViews: stepRegState decides whether registration is offered,
     * currentAccount prefills the fields, accountList feeds the popup, and loginBean receives a
     * successful login.
     */
    private UserInfo loginState;
    private TextView forgetText;
    /**
     * Kept in step with popupWindow by togglePopup and dismissPopup; dismissPopup only acts while
     * this is true.
     */
    private boolean popupShowing = false;
    /**
     * These two hold the views of the row most recently built by createAccountItem; getView reads
     * them right after that call, so they only describe the newest row.
     */
    private LinearLayout popupDeleteLayout;
    private TextView popupNameText;
    private Activity activity;

   private ListView accountListView;
     /**
      * Agreement checkbox state, checked at first; a login click is refused with a toast while
      * this is false.
      */
     final boolean[] agreed = { true };

    private LinearLayout phoneLayout;
    private TextView agreementText;

    /**
     * Created on the first popup and then reused, so notifyDataSetChanged after a deletion
     * refreshes the same list.
     */
    private AccountListAdapter accountAdapter;
    public AccountLoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initViews();

    }

    private void initViews() {
        // The dialog can't be cancelled by touching outside it; the user has to leave through one
        // of its controls.
        setCanceledOnTouchOutside(false);
        setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_login_acc"));
        accountInput = (EditText) findViewById(DisplayUtils.getIdentifier("yw_et_login_acc_acc", "id"));
        passwordInput = (EditText) findViewById(DisplayUtils.getIdentifier("yw_et_login_acc_pass", "id"));
        agreementText = (TextView) findViewById(DisplayUtils.getIdentifier("yw_tv_login_acc_agreement", "id"));
        forgetText = (TextView) findViewById(DisplayUtils.getIdentifier("yw_tvt_login_acc_forget", "id"));
        loginButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_login_acc_login", "id"));
        phoneLayout = (LinearLayout) findViewById(DisplayUtils.getIdentifier("yw_ll_login_acc_phone", "id"));
        registerLayout = (LinearLayout) findViewById(DisplayUtils.getIdentifier("yw_ll_login_acc_register", "id"));
        eyeIcon = (ImageView) findViewById(DisplayUtils.getIdentifier("yw_et_login_acc_eye", "id"));
        checkedIcon = (ImageView) findViewById(DisplayUtils.getIdentifier("yw_iv_login_acc_checked", "id"));
        loginMoreLayout =(FrameLayout) findViewById(DisplayUtils.getIdentifier("yw_fl_login_acc_loginMore", "id"));
        accountLayout = (FrameLayout) findViewById(DisplayUtils.getIdentifier("yw_fl_acc", "id"));

        // A stepRegState of 0 hides the register entry; any other value shows it.
        loginState = SdkSessionManager.getInstance().getSession();
        if(loginState.stepRegState ==0){
            registerLayout.setVisibility(View.GONE);
        }else {
            registerLayout.setVisibility(View.VISIBLE);
        }

     agreementText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        checkedIcon.setOnClickListener(this);
        loginMoreLayout.setOnClickListener(this);
        // Starts masked, which matches passwordVisible starting as true.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
          // Sends event code "4" to NetworkManager2 each time the views are built.
          NetworkManager2.getInstance().sendEventLog(activity,"4");
           // With no current account both values stay null, and setText(null) leaves the fields
           // empty.
           String username =null;
           String password = null;
           if(loginState.currentAccount!=null){
                username = loginState.currentAccount.getU();
                password = loginState.currentAccount.getP();
           }

            accountInput.setText(username);
            passwordInput.setText(password);
    }


   @Override
      public void dismiss() {
        dismissPopup();
        super.dismiss();
    }
    /**
     * Dropping the reference as well means the next togglePopup builds a new window, sized to
     * accountLayout's width at that time.
     */
    private void dismissPopup() {
        if (popupShowing && popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupShowing = false;
        }
    }

    @Override
    public void onClick(View v) {
         // A login click goes ahead only when CommonUtils.isFastClick returns false. The agreement
         // must then be checked before the trimmed account and password are passed to login.
         if (v==loginButton){
        if (!CommonUtils.isFastClick())
              {
                  if(!agreed[0]){
                      Toast.makeText(activity, "必须同意协议", Toast.LENGTH_SHORT).show();
                       return;
                  }
                final String loginAccount = accountInput.getText().toString().trim();
                final String loginPassword = passwordInput.getText().toString().trim();
                login(loginAccount, loginPassword);
                return;
            }


    }else if(v==registerLayout) {
              DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
         }else if(v==forgetText) {
              DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
         }else if(v==loginMoreLayout){
         togglePopup();
     }else if(v==agreementText){
         DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.USER_AGREEMENT, "3");
     }else if(v==phoneLayout){
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
        }else if(v==eyeIcon){
           // When masked, the field switches to visible-password input and the open-eye icon;
           // otherwise it goes back to masked with the closed-eye icon, and the flag is flipped
           // each time.
           if (passwordVisible[0]) {
               passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
               eyeIcon.setImageResource(DisplayUtils.getIdentifier("yw_icon_eye_open", "drawable"));
                  passwordVisible[0] = false;
              } else {
               passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
               eyeIcon.setImageResource(DisplayUtils.getIdentifier("yw_icon_eye_close", "drawable"));
                  passwordVisible[0] = true;
              }
         }else if(v==checkedIcon){
            // Toggles the agreement flag and swaps the checkbox icon to match, using the default
            // icon for unchecked and the selected icon for checked.
            if (agreed[0]) {
                checkedIcon.setImageResource(DisplayUtils.getIdentifier("yw_login_user_default", "drawable"));
                agreed[0] = false;
            } else {
                checkedIcon.setImageResource(DisplayUtils.getIdentifier("yw_login_user_selected", "drawable"));
                agreed[0] = true;
            }

        }
    }
 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void togglePopup() {
         if(loginState.accountList==null||loginState.accountList.size()<1){return;}
            if (popupWindow == null) {
                if (accountAdapter == null) {
                    accountAdapter = new AccountListAdapter();
                }
                accountListView = new ListView(activity);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(0xFAFFFFFF);
                // The radii go in x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so the top corners stay square and the bottom corners are rounded by 15 pixels,
                // letting the list hang flush under the field.
                drawable.setCornerRadii(new float[] { 0, 0, 0, 0, 15, 15, 15,
                        15 });
                drawable.setStroke(1, 0xFFD2D2D2);
                accountListView.setBackground(drawable);
                accountListView.setDivider(new ColorDrawable(0xFFC0C3C4));
                accountListView.setDividerHeight(1);

                // accountLayout's width is only known after layout, which has already happened by
                // the time the user can tap the more button.
                popupWindow = new PopupWindow(accountListView,
                        accountLayout.getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                accountListView.setAdapter(accountAdapter);

                // A background drawable is set along with outside touchability, so touches outside
                // the list can close the popup.
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                  popupWindow.setAnimationStyle(ResourceHelper.getResourceId(activity, "LoginMorePopupAnimation", "style"));
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(accountLayout, 0, 1);
                popupShowing = true;
            } else if (popupShowing) {
                popupWindow.dismiss();
                popupShowing = false;
            } else if (!popupShowing) {
                popupWindow.showAsDropDown(accountLayout, 0, 1);
                popupShowing = true;
            }


    }

   private void login(final String loginAccount, final String loginPassword) {

        // If validation fails, only a toast is shown and the dialog stays open with its input.
        if (validateInput(loginAccount, loginPassword)) {


            // The dialogs are closed and a delayed toast shown before the request starts; both
            // callbacks hide that toast first.
            DialogController.getInstance().dismissDialog();
            DialogController.getInstance().showDelayedToast(null);
            // Both callbacks post their work through handler, so the session and the dialogs are
            // changed from a Runnable rather than directly inside the callback.
            NetworkManager2.getInstance().login(activity,"util.consumer.signin"
                    , loginAccount, loginPassword, new ResultCallback<LoginBean>() {
                        @Override
                        public void onSuccess(final LoginBean loginInfo) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // 出去延迟吐司
                                    DialogController.getInstance()
                                            .hideDelayedToast();
                                      // The bean is stored on the session before onLoginSuccess is
                                      // called, so the session already holds it when that runs.
                                      loginState.loginBean = loginInfo;
                                    SdkSessionManager.getInstance().onLoginSuccess(loginInfo);
                                }
                            });
                        }

                        @Override
                        public void onError(final int code, final String error
                                , final String originResponse) {

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    DialogController.getInstance()
                                            .hideDelayedToast();
                                    // If the raw response parses as JSON with a non-empty "title",
                                    // a tip dialog shows that title with error as its content and
                                    // type "1", and nothing else happens. An empty response,
                                    // unparsable JSON or a missing title reopen the login sign
                                    // dialog and report code and error to the sign-in callback.
                                    JSONObject jsonObj = null;
                                    if(!TextUtils.isEmpty(originResponse)) {
                                        try {
                                            jsonObj = new JSONObject(originResponse);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // A failed parse leaves jsonObj null and so banTitle null;
                                        // optString returns an empty string for a missing key, and
                                        // isEmpty treats both cases the same way.
                                        String banTitle = jsonObj == null ? null : jsonObj.optString("title");
                                        if (!TextUtils.isEmpty(banTitle)) {
                                            Map<String, Object> paramMap = new HashMap();
                                            paramMap.put("title", banTitle);
                                            paramMap.put("content", error);
                                            paramMap.put("type", "1");
                                            DialogController.getInstance().showTipDialog(activity, paramMap);
                                            return;
                                        }

                                    }
                                    // 跳回原来页面
                                    DialogController.getInstance()
                                            .showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                                    SdkSessionManager.getInstance()
                                            .dispatchFailure(VeldanixCallBackManager
                                                    .getSignInCallback(), code, error);
                                    return;

                                }
                            });
                        }
                    });
        }
    }


    /**
     * Both values must be non-null and at least 4 characters long; the account is checked first,
     * so at most one toast appears. For example, "abc" with "secret" shows the account toast and
     * returns false, while "abcd" with "1234" returns true.
     */
    public boolean validateInput(String loginAccount, String loginPassword) {
        boolean isRight = false;
           if (loginAccount == null || loginAccount.length() < 4) {
            Toast.makeText(activity, "账号应为6–20个数字，字母或下划线", Toast.LENGTH_SHORT).show();
        } else if (loginPassword == null || loginPassword.length() < 4) {
            Toast.makeText(activity, "密码应至少为6个字符，区分大小写", Toast.LENGTH_SHORT).show();
        } else {
            isRight = true;
        }
        return isRight;
    }



    /**
     * Every count and row reads loginState.accountList at the time of the call, so removing an
     * account and then calling notifyDataSetChanged is enough to update the list.
     */
    class AccountListAdapter extends BaseAdapter {

        public AccountListAdapter() {
        }

        @Override
        public int getCount() {
            return loginState.accountList == null ? 0 : loginState.accountList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than an account object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View contentView = null;
            // A new row gets its name and delete views from the fields createAccountItem has just
            // set; a recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                contentView = createAccountItem(activity);
                holder.deleteView = popupDeleteLayout;
                holder.nameView = popupNameText;
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                contentView = convertView;
            }
            if (holder != null) {
                // accounts are listed in reverse order of the stored list
                final int lastIndex = loginState.accountList.size() - 1;
                // Rows map to the stored list from the end: with 3 accounts, position 0 reads
                // index 2 and position 2 reads index 0.
                if (loginState.accountList.get(lastIndex - position) == null) {
                    return null;
                }
                final String accountName = loginState.accountList.get(lastIndex
                        - position).getU();
                final String accountPassword = loginState.accountList.get(lastIndex
                        - position).getP();
                contentView.setId(position);
                holder.setIndex(position);

                holder.nameView.setText(accountName);

                // The listeners are bound again on every call with this row's name and password,
                // so a recycled row acts on the account it now shows.
                holder.nameView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        accountInput.setText(accountName);
                        passwordInput.setText(accountPassword);
                        dismissPopup();
                    }
                });

                holder.deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming removes the account by name through
                        // CommonUtils.removeAccount, then closes the popup if the list is now
                        // empty or refreshes it otherwise. Cancel does nothing, and the dialog
                        // can't be dismissed any other way.
                        new AlertDialog.Builder(activity)
                                .setMessage(
                                        "您确定要删除： " + accountName + "的账号信息吗？")
                                .setCancelable(false)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                CommonUtils.removeAccount(activity, loginState.accountList,
                                                        accountName);
                                                if(loginState.currentAccount!=null){
                                                    loginState.currentAccount.getU();
                                                    loginState.currentAccount.getP();
                                                }
                                                if (loginState.accountList
                                                        .isEmpty()) {
                                                    dismissPopup();
                                                } else {
                                                    accountAdapter
                                                            .notifyDataSetChanged();
                                                }
                                            }
                                        }).setNegativeButton("取消", null)
                                .create().show();
                    }
                });
            }
            return contentView;
        }

        class ViewHolder {
            public LinearLayout deleteView;
            public TextView nameView;

            void setIndex(int index) {
                deleteView.setId(index);
                accountInput.setId(index);
            }

        }
    }



    /**
     * Builds a horizontal row split 1:8:2 between an empty spacer, the name column and the delete
     * icon. The delete view is 85% as tall as accountLayout, so if the field is 100 pixels tall
     * the icon area is 85 pixels.
     */
    private LinearLayout createAccountItem(Context context) {
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        // Layout
        LinearLayout accountLayout = new LinearLayout(context);
        accountLayout.setOrientation(LinearLayout.VERTICAL);
        accountLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        popupNameText = new TextView(context);
        popupNameText.setTextColor(0xc0000000);
        popupNameText.setTextSize(16);
        accountLayout.addView(popupNameText);
        // Delete button
        popupDeleteLayout = createIconView( "yw_close_little"
                , 2, context);
        contentView.addView(new View(context), weightedWidthParams(1f));
        contentView.addView(accountLayout, weightedWidthParams(8f));
        contentView.addView(popupDeleteLayout, new LinearLayout.LayoutParams(
                0, (int) (this.accountLayout.getHeight() * 0.85), 2f));

        return contentView;
    }
    /**
     * Zero width with a weight lets the row share its width in proportion to the weights.
     */
    protected LinearLayout.LayoutParams weightedWidthParams(float weight) {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
    }
    /**
     * The weight sum is 2 plus weight and the image takes weight of it. With weight 2 the image
     * gets 2/4, half the height, centred between the empty shares above and below.
     */
    protected LinearLayout createIconView( String drawableName
            , float weight, Context context){
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setWeightSum(2f + weight);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(ResourceHelper.getDrawableId(activity, drawableName));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        linearLayout.addView(imageView, weightedHeightParams(weight));
        return linearLayout;
    }
    protected LinearLayout.LayoutParams weightedHeightParams(float weight) {
        // Zero height with a weight lets the vertical container hand out its height by weight.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weight);
    }
}
