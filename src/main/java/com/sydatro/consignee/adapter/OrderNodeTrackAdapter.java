/*
 * A list with one text row per stage name, using the platform simple_list_item_1 layout.
 * notifyItemChanged replaces the contents by clearing and then adding the whole list, and
 * ArrayAdapter refreshes the view on those calls by default.
 */
package com.sydatro.consignee.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 订单阶段，每行一个已到达的阶段
 */
public class OrderNodeTrackAdapter extends ArrayAdapter<String> {

	public OrderNodeTrackAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	public void notifyItemChanged(List<String> list) {
		clear();
		addAll(list);
	}
}
