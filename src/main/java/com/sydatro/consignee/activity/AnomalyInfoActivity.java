/*
 * Sends an anomaly query for the order named in the intent, then splits the goods in the -65 JSON
 * reply into a damaged list and a lost list, each with a count header. The encoded request is kept
 * so the handler can send the same bytes again when a 402 message arrives. A goods entry with
 * positive counts in both fields appears in both lists.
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
import com.sydatro.consignee.adapter.GoodsShowAdapter;
import com.sydatro.consignee.entity.GoodsInventory;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.JsonStruct;
import com.sydatro.consignee.struct.send.AnomalyInfoQuery;
import com.sydatro.utils.ViewHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常信息：订单的破损货物与丢失货物
 */
public class AnomalyInfoActivity extends BaseActivity {
	@ViewInject(R.id.txt_damage)
	private TextView txt_damage;
	@ViewInject(R.id.txt_lose)
	private TextView txt_lose;
	@ViewInject(R.id.lv_damage)
	private ListView lv_damage;
	@ViewInject(R.id.lv_lose)
	private ListView lv_lose;

	private GoodsShowAdapter damageAdapter;
	private GoodsShowAdapter loseAdapter;
	/**
	 * Built once in onCreate and reused unchanged for every resend.
	 */
	private byte[] buffer;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 402 triggers a resend, and it uses the same buffer. Other message codes
			// are ignored.
			if (msg.what == 402) {
				TCPMessagingTask.anewSend(buffer, AnomalyInfoActivity.this, this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anomaly_info);
		ViewUtils.inject(this);
		ViewHelper.setTitle(this, "异常信息");
		damageAdapter = new GoodsShowAdapter(this, GoodsShowAdapter.GOODS_DAMAGE);
		loseAdapter = new GoodsShowAdapter(this, GoodsShowAdapter.GOODS_LOSE);
		lv_damage.setAdapter(damageAdapter);
		lv_lose.setAdapter(loseAdapter);
		// A missing ordIdSeq extra becomes 0 in the request.
		buffer = new AnomalyInfoQuery(getIntent().getStringExtra("phoneNo"), getIntent().getLongExtra("ordIdSeq", 0)).writeObject();
		TCPMessagingTask.sendMessage(buffer, this, mHandler);
	}

	@OnClick(R.id.btn_left_back)
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void doJsonStruct(JsonStruct jsonStruct) {
		// JsonStruct is shared by several kinds of reply. Only msgType -65 belongs to this page,
		// and anything else is ignored.
		if (jsonStruct.getMsgType() != -65) {
			return;
		}
		List<GoodsInventory> damage = new ArrayList<GoodsInventory>();
		List<GoodsInventory> lose = new ArrayList<GoodsInventory>();
		// If a JSONException is thrown partway through, the goods parsed before it stay in the
		// lists. For example, if the third entry lacks loseCount, the first two are still shown.
		try {
			JSONArray array = new JSONObject(jsonStruct.getJson()).getJSONArray("goodsArray");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				GoodsInventory goods = new GoodsInventory(o.getString("goodsName"), o.getString("goodsCode"), o.getInt("totalPiece"),
						o.getInt("damagedCount"), o.getInt("loseCount"));
				// Only positive counts qualify. For example, damagedCount 2 with loseCount 0 puts
				// the item in the damaged list alone.
				if (goods.getDamagedCount() > 0) {
					damage.add(goods);
				}
				if (goods.getLoseCount() > 0) {
					lose.add(goods);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The numbers in brackets count goods entries, not pieces.
		txt_damage.setText("破损货物（" + damage.size() + "）");
		txt_lose.setText("丢失货物（" + lose.size() + "）");
		damageAdapter.notifyItemChanged(damage);
		loseAdapter.notifyItemChanged(lose);
	}
}
