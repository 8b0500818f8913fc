/*
 * Shows a paged list of gifts from the floating menu and lets the user claim a gift's code.
 * onCreate requests page 1 through loadGifts, then inflates the list with a load-more footer; each
 * page's entries are appended to the gifts list that backs GiftListAdapter. onScroll records the
 * scroll position, and onScrollStateChanged uses it once scrolling stops at the end to set loading
 * and request the next page. A page with fewer than five entries, or a failed request, removes the
 * footer through hideFooter. Tapping a gift fetches its code and opens the GIFT_GET dialog.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.veldanix.yx.model.bean.RoleInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼包对话框
 *
 */
public class GiftDialog extends BaseDialog implements View.OnClickListener, AbsListView.OnScrollListener {

    private View dialogView;
    // 关闭
    private ImageView closeButton;
    //列表
    private ListView listView;
    //礼包列表
    List<RoleInfo> gifts = new ArrayList<>();
    public List<RoleInfo> giftItems = new ArrayList<>();
    //适配器
    GiftListAdapter adapter;
    //当前滚动到的item
    public int lastVisibleItem;
    //底部加载更多
    public View footerView;
    //总的item数
    public int totalItemCount;
    /**
     * Set true when a next-page request starts, and cleared when a page arrives or the footer is
     * hidden; it stops overlapping page requests.
     */
    public boolean loading = false;
    /**
     * Last requested page, starting at 1; loadNextPage increments it before each request.
     */
    public int page = 1;

    UserInfo user = SdkSessionManager.getInstance().getSession();

    Activity activity;

    public GiftDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is sent before initView builds the list; its results land in gifts and are
        // shown through notifyDataSetChanged posted to the handler.
        loadGifts(page);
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

        dialogView = inflater.inflate(ResourceHelper.getLayoutId(context, "yw_dialog_float_gift"), null);
        listView = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gift_list"));
        closeButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_gift_close"));

        footerView = inflater.inflate(ResourceHelper.getLayoutId(context, "yw_gift_load_more"), null);


        adapter = new GiftListAdapter(activity, gifts);
        // Added before setAdapter, so the footer is counted in the totalCount that onScroll
        // receives.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);

        closeButton.setOnClickListener(this);

        adapter.setOnGiftClickListener(new GiftListAdapter.OnGiftClickListener() {


            @Override
            public void onGiftClick(String gid, int position) {
                NetworkManager2.getInstance().getGiftCode(activity, gid, new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject result) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Map<String, Object> map = new HashMap<>();
                                map.put("cdk", result.optString("cdk"));
                                map.put("title", result.optString("title"));
                                map.put("description", result.optString("description"));
                                DialogController.getInstance().showFloatDialog(activity,DialogController.FLOAT_DIALOG_TYPE.GIFT_GET, map);
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String msg, final String data) {
                        showToast(msg);
                    }

                });
            }
        });
    }

    private void loadGifts(final int page) {
        NetworkManager2.getInstance().getGiftList(activity, page, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {

                JSONArray list = result.optJSONArray("list");
                // A missing list key is treated as an empty page, which then removes the footer
                // because 0 is below 5.
                final JSONArray array = list != null ? list : new JSONArray();
                GameLog.error("array:" + array);
                for (int i = 0; i < array.length(); i++) {
                    RoleInfo giftInfo = new RoleInfo();
                    JSONObject o = array.optJSONObject(i);
                    // Gift fields are stored through RoleInfo's setters: gId as server id,
                    // giftName as role id and isGet as role name.
                    giftInfo.setServerId(o.optString("gId"));
                    giftInfo.setRoleId(o.optString("giftName"));
                    giftInfo.setRoleName(o.optString("isGet"));
                    gifts.add(giftInfo);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // Fewer than five entries marks the last page: for example, a page of 3
                        // removes the footer, while a page of 5 or more keeps it for the next
                        // scroll.
                        if (array.length() < 5) {
                            hideFooter();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int code, final String msg, String data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideFooter();
                    }
                });
                // The toast is shown directly, while the footer is hidden through the handler.
                showToast(msg);
            }

        });
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {// 关闭
            DialogController.getInstance().dismissDialog();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // lastVisibleItem equals totalItemCount only when the last row, which is the footer while
        // it is attached, is visible. For example, first item 4 plus 6 visible gives 10, matching
        // 9 gifts plus the footer.
        if (lastVisibleItem == totalItemCount && i == SCROLL_STATE_IDLE) {// 滑动到底部并且停止滑动
            if (!loading) {// 已不在加载中
                loading = true;
                footerView.setVisibility(View.VISIBLE);
                loadNextPage();// 加载更多
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalCount) {
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;// 最后一个可见item之后的位置
        this.totalItemCount = totalCount;// 获取item的总数
    }

    public void loadNextPage() {
        page++;
        loadGifts(page);
    }

    /**
     * Removes the footer from the list and clears loading; it runs on the handler thread, because
     * every caller in this document posts it there.
     */
    public void hideFooter() {
        footerView.setVisibility(View.GONE);
        loading = false;
        activity.invalidateOptionsMenu();
        listView.removeFooterView(footerView);
    }
}
