/*
 * Turns a list of RoleInfo entries into rows of a gift list, and reuses row views through a holder
 * kept in each view's tag. Each row shows the entry's role id as its name. Its button is styled
 * grey and claimed when the role name equals "1", and red and claimable otherwise. A tap on the
 * button reports the entry's server id and row position to the listener set with
 * setOnGiftClickListener.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.bean.RoleInfo;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<RoleInfo> items = new ArrayList<RoleInfo>();
    protected OnGiftClickListener listener;

    public GiftListAdapter(Activity ctx, List<RoleInfo> items) {
        this.inflater = LayoutInflater.from(ctx);
        this.activity = ctx;
        // The caller's list is kept by reference and replaces the empty default; passing null
        // makes getCount throw.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, not the RoleInfo, so a caller must index the list to
        // reach the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GiftItemHolder holder;
        // convertView is null only for a newly inflated row. A recycled row carries the holder
        // stored below, so the findViewById lookups run once per inflated row.
        if (convertView == null) {
            holder = new GiftItemHolder();
            convertView = inflater.inflate(
                    ResourceHelper.getLayoutId(activity, "yw_dialog_float_gift_item"), null);

            holder.icon = (ImageView)convertView.findViewById(
                    ResourceHelper.getIdId(activity, "yw_gift_img"));
            holder.nameView = (TextView)convertView.findViewById(
                    ResourceHelper.getIdId(activity, "yw_gift_name"));
            holder.getButton = (TextView)convertView.findViewById(
                    ResourceHelper.getIdId(activity, "yw_gift_get"));
            convertView.setTag(holder);
        } else {
            holder = (GiftItemHolder) convertView.getTag();
        }

        final RoleInfo info = items.get(position);
        holder.nameView.setText(info.getRoleId());
        // A null role name throws here. Only the exact string "1" selects the grey "已领取" (claimed)
        // style; any other value gets the red claim button.
        if (info.getRoleName().equals("1")) {
            holder.getButton.setBackgroundResource(ResourceHelper.getDrawableId(activity, "yw_btn_grey"));
            holder.getButton.setText("已领取");
        } else {
            holder.getButton.setBackgroundResource(ResourceHelper.getDrawableId(activity, "yw_btn_red"));
            holder.getButton.setText("领取");
        }
        // A new listener is set on every bind, so a recycled row reports its current entry and
        // position rather than the ones it was first built for.
        holder.getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows are shown still
                // gets the clicks; with no listener the click is dropped.
                if (listener != null) {
                    listener.onGiftClick(info.getServerId(), position);
                }
            }
        });

        return convertView;
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    public static interface OnGiftClickListener {
        void onGiftClick(String id, int position);
    }


    class TextHolder {
        TextView titleView;
        TextView subView;
    }

    class GiftItemHolder {
        ImageView icon;
        TextView nameView;
        TextView getButton;
    }

}
