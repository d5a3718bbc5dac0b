/*
 * Requests the details of one order. The header fields are filled from the OrderDetaiInfo JSON
 * reply, while goods lines arrive as separate GoodsListDetail broadcasts that are appended to the
 * list. Handling the detail reply clears the goods list, so any lines received before it are
 * discarded. status turns the numeric order state into a label.
 */
package com.sydatro.consignee.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.adapter.GoodsListDetailAdapter;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.GoodsListDetail;
import com.sydatro.consignee.struct.receive.OrderDetaiInfo;
import com.sydatro.consignee.struct.send.OrderDetailQuery;
import com.sydatro.utils.ViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订单详情：订单信息与货物明细
 */
public class OrderDetaiInfoActivity extends BaseActivity {
	@ViewInject(R.id.txt_ordCode)
	private TextView txt_ordCode;
	@ViewInject(R.id.txt_sendCompany)
	private TextView txt_sendCompany;
	@ViewInject(R.id.txt_station)
	private TextView txt_station;
	@ViewInject(R.id.txt_ordStatus)
	private TextView txt_ordStatus;
	@ViewInject(R.id.txt_goodsTotal)
	private TextView txt_goodsTotal;
	@ViewInject(R.id.lv_goods)
	private ListView lv_goods;

	/**
	 * Handed to the adapter in onCreate. doGoodsListDetail appends to this list and then notifies
	 * the adapter.
	 */
	private List<GoodsListDetail> goods = new ArrayList<GoodsListDetail>();
	private GoodsListDetailAdapter adapter;
	private byte[] buffer;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 402) {
				TCPMessagingTask.anewSend(buffer, OrderDetaiInfoActivity.this, this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		ViewHelper.setTitle(this, "订单详情");
		adapter = new GoodsListDetailAdapter(this, goods);
		lv_goods.setAdapter(adapter);
		// Both id extras default to 0 if they are missing.
		buffer = new OrderDetailQuery(getIntent().getStringExtra("phoneNo"), getIntent().getLongExtra("ordIdSeq", 0),
				getIntent().getLongExtra("originalIdSeq", 0)).writeObject();
		TCPMessagingTask.sendMessage(buffer, this, mHandler);
	}

	@OnClick(R.id.btn_left_back)
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void doOrderDetaiInfo(OrderDetaiInfo orderDetaiInfo) {
		try {
			JSONObject json = new JSONObject(orderDetaiInfo.getJson());
			// getString throws when a key is missing. That stops filling the remaining fields and
			// also skips goods.clear().
			txt_ordCode.setText("订单编号：" + json.getString("ordCode"));
			txt_sendCompany.setText("发货单位：" + json.getString("sendCompany"));
			txt_station.setText(json.getString("startStation") + " → " + json.getString("endStation"));
			txt_ordStatus.setText("订单状态：" + status(json.getString("ordStatus")));
			// Values are read as strings. For example, totalPiece 12, weight 350.5 and volume 1.2
			// display as "12件  350.5kg  1.2m³".
			txt_goodsTotal.setText(json.getString("totalPiece") + "件  " + json.getString("weight") + "kg  "
					+ json.getString("volume") + "m³");
			goods.clear();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void doGoodsListDetail(GoodsListDetail goodsListDetail) {
		// Each line is appended as it arrives, and duplicates are not filtered out.
		goods.add(goodsListDetail);
		adapter.notifyDataSetChanged();
	}

	/** 订单状态的名称，未知的显示原值 */
	private static String status(String ordStatus) {
		// The code is matched by its position in the list. For example, "3" is index 2 and gives
		// 已送到, "99" is index 4 and gives 作废, and "5" is not found, so "5" is shown as it is.
		int i = Arrays.asList("1", "2", "3", "4", "99").indexOf(ordStatus);
		return i < 0 ? ordStatus : new String[] { "未提货", "已提货", "已送到", "回单", "作废" }[i];
	}
}
