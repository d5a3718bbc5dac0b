/*
 * Hosts two fragments, a stage list on top and a map track below, and gives each the phone number
 * and order ids from the intent. After that it forwards broadcast replies to them. Track points
 * collect in points until one flagged last arrives, and then the whole list goes to the map
 * fragment at once. Stage JSON is passed on as soon as it arrives.
 */
package com.sydatro.consignee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.fragment.OrderNodeTrackBakFragment;
import com.sydatro.consignee.fragment.OrderTrackBakFragment;
import com.sydatro.consignee.struct.receive.OrderNodeTrackBak;
import com.sydatro.consignee.struct.receive.OrderTrackBak;
import com.sydatro.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流跟踪：上方订单阶段，下方地图轨迹
 */
public class OrderTrackQueryActivity extends BaseActivity {
	private OrderNodeTrackBakFragment nodeFragment = new OrderNodeTrackBakFragment();
	private OrderTrackBakFragment trackFragment = new OrderTrackBakFragment();
	/** 收到的轨迹点，收到最后一点时画到地图上 */
	private List<OrderTrackBak> points = new ArrayList<OrderTrackBak>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_track);
		ViewUtils.inject(this);
		ViewHelper.setTitle(this, "物流跟踪");
		Intent intent = getIntent();
		String phoneNo = intent.getStringExtra("phoneNo");
		long ordIdSeq = intent.getLongExtra("ordIdSeq", 0);
		// The stage fragment gets its values before the transaction that adds it.
		nodeFragment.setReceive(phoneNo, ordIdSeq, intent.getStringExtra("ordCode"), intent.getStringExtra("sendCompany"));
		getSupportFragmentManager().beginTransaction().add(R.id.layout_node, nodeFragment)
				.add(R.id.layout_map, trackFragment).commit();
		// Forces the commit to run immediately, so trackFragment has already been added when
		// setReceive is called on it.
		getSupportFragmentManager().executePendingTransactions();
		trackFragment.setReceive(phoneNo, ordIdSeq);
	}

	@OnClick(R.id.btn_left_back)
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void doOrderTrackBak(OrderTrackBak orderTrackBak) {
		// points is not cleared after the last point, so a second batch would be appended to the
		// first and handed over together with it.
		points.add(orderTrackBak);
		if (orderTrackBak.isLast()) {
			trackFragment.getReceive(points);
		}
	}

	@Override
	protected void doOrderNodeTrackBak(OrderNodeTrackBak orderNodeTrackBak) {
		nodeFragment.getReceive(orderNodeTrackBak.getJson());
	}
}
