/*
 * Backs a ListView of PayInfo entries. Each row shows the order id as a label and the product id
 * as tappable text. Rows are inflated from a layout found by name and reused through a ViewHolder
 * kept in the view's tag. A tap on the product text is passed to the OnTextClickListener with the
 * product id and the row position.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.yx.model.bean.PayInfo;
import com.veldanix.yx.model.utils.SharedPrefsWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道
 *
 */

public class OtherWayAdapter extends BaseAdapter {
    private Activity activity;
    protected OnTextClickListener listener;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    private List<PayInfo> items = new ArrayList<>();

    public OtherWayAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps a reference to the given list rather than a copy.
     */
    public void setItems(List<PayInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself, not the PayInfo at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row; the new row's holder is stored in its
        // tag so that later reuse skips the id lookups.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(SharedPrefsWriter.getLayoutResId(activity,"yw_dialog_otherway_item"), null, false);
            holder.titleView = convertView.findViewById(SharedPrefsWriter.getResourceId(activity, "yw_et_other_name"));
            holder.contentView = convertView.findViewById(SharedPrefsWriter.getResourceId(activity, "yw_et_other_content"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PayInfo item = items.get(position);
        holder.titleView.setText(item.getOrderId() + ":");
        holder.contentView.setText("  " + item.getProductId());
        // A fresh listener is attached on every bind, so a recycled row reports its current item
        // and position.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after setAdapter still receives
                // taps.
                if (listener != null) {
                    listener.onTextClick(item.getProductId(), position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView contentView;
    }

    /**
     * Receives the product id (named title here) and the row position.
     */
    public interface OnTextClickListener {
        void onTextClick(String title, int pos);
    }

}
