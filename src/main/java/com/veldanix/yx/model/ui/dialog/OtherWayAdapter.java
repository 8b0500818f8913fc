/*
 * List adapter that renders PayInfo entries as rows of a label and a tappable value, recycling
 * rows through a ViewHolder kept in each view's tag. Each bind shows the entry's orderId followed
 * by a colon, and its productId indented by two spaces. A tap on the value passes that productId
 * and the row position to the registered OnWayClickListener.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.yx.model.bean.PayInfo;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class OtherWayAdapter extends BaseAdapter {

	private List<PayInfo> data = new ArrayList<>();
	private LayoutInflater inflater;
	private Activity activity;
	protected OnWayClickListener listener;

	public OtherWayAdapter(Activity activity) {
		super();
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	public void setData(List<PayInfo> data) {
		// Swaps the list reference without notifying observers; OtherWayDialog sets it before
		// attaching the adapter.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the PayInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(ResourceHelper.getLayoutId(activity, "yw_dialog_otherway_item"), null,
					false);
			holder.nameView = (TextView) convertView.findViewById(ResourceHelper.getIdId(activity, "yw_et_other_name"));
			holder.contentView = (TextView) convertView
					.findViewById(ResourceHelper.getIdId(activity, "yw_et_other_content"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PayInfo payInfo = data.get(position);
		holder.nameView.setText(payInfo.getOrderId() + ":");
		holder.contentView.setText("  " + payInfo.getProductId());
		// A new listener is set on every bind, so a recycled row reports its current entry and
		// position.
		holder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no listener registered, taps do nothing.
				if (listener != null) {
					listener.onWayClick(payInfo.getProductId(), position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView nameView, contentView;
	}

	public interface OnWayClickListener {
		public void onWayClick(String key, int position);
	}

	public void setOnWayClickListener(OnWayClickListener listener) {
		this.listener = listener;
	}

}
