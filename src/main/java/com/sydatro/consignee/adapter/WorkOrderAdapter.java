/*
 * Shows work orders as rows of item_work_order. The whole list is replaced through
 * notifyItemChanged, and until then the adapter reports zero rows. Each row shows the code, driver
 * name and phone, plate, order count, weight, volume and status of one WorkOrderListInfo.
 */
package com.sydatro.consignee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydatro.consignee.R;
import com.sydatro.consignee.entity.WorkOrderListInfo;

import java.util.List;

/**
 * 工作单列表
 */
public class WorkOrderAdapter extends BaseAdapter {

	/**
	 * Null until notifyItemChanged is first called. getCount returns 0 for null, so no rows are
	 * requested before then.
	 */
	private List<WorkOrderListInfo> list;
	private LayoutInflater mInflater;

	public WorkOrderAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void notifyItemChanged(List<WorkOrderListInfo> list, String phoneNo) {
		// Stores the caller's list reference rather than a copy.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given, and inflates a new one only when convertView is
		// null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_work_order, null);
		}
		// The text views are looked up again with findViewById on every call.
		WorkOrderListInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.work_order_code)).setText(info.getWorkSheetCode());
		((TextView) convertView.findViewById(R.id.work_order_driver)).setText(info.getDriverName() + " " + info.getDriverPhone());
		((TextView) convertView.findViewById(R.id.work_order_plate)).setText(info.getPlateNo());
		((TextView) convertView.findViewById(R.id.work_order_count)).setText(info.getTotalOrderNumb() + "单");
		((TextView) convertView.findViewById(R.id.work_order_weight)).setText(info.getTotalWeight() + "kg");
		((TextView) convertView.findViewById(R.id.work_order_volume)).setText(info.getTotalVolume() + "m³");
		((TextView) convertView.findViewById(R.id.work_order_status)).setText("状态 " + info.getWorkSheetSatus());
		return convertView;
	}
}
