/*
 * Turns broadcasts sent on ACTION into calls to per-message hook methods that subclasses override.
 * The receiver is registered in onCreate and unregistered in onDestroy, so it lives for the whole
 * life of the page. Between onPause and onResume the paused flag makes incoming broadcasts drop
 * without being queued. Each broadcast reaches at most one hook, because the keys are tested in a
 * fixed order and the first match wins. The static front field holds the page that was resumed
 * most recently.
 */
package com.sydatro.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sydatro.consignee.struct.receive.ConsigneeRegisteredData;
import com.sydatro.consignee.struct.receive.GoodsListDetail;
import com.sydatro.consignee.struct.receive.JsonStruct;
import com.sydatro.consignee.struct.receive.OrderDetaiInfo;
import com.sydatro.consignee.struct.receive.OrderListQueryBak;
import com.sydatro.consignee.struct.receive.OrderNodeTrackBak;
import com.sydatro.consignee.struct.receive.OrderTrackBak;
import com.sydatro.consignee.struct.receive.ServerResultBak;
import com.sydatro.consignee.struct.receive.UserServiceBak;

/**
 * 页面基类：从创建到销毁接收 TCPMessagingTask 与 TCPConnectService 的广播（暂停期间忽略），把每个结构体交给对应的 do… 方法
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * The filter built in onCreate matches only this exact string, so senders must broadcast with
	 * it unchanged.
	 */
	public static final String ACTION = "com.sydatro.consignee.config.BaseActivity.BaseBroadcastReceiver.ACTION";
	/** 广播中带此键时表示连不上服务器 */
	public static final String NOT_NETWORK = "NotNetWork";
	/** 前台页面 */
	public static BaseActivity front;

	/**
	 * Keys are tested in order. A bundle that carries NOT_NETWORK is treated as a network failure
	 * even if it also carries a struct.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the page is paused are lost rather than replayed later,
			// so a page that comes back may have missed its reply.
			if (paused) {
				return;
			}
			Bundle b = intent.getExtras();
			// Every other key is the simple class name of the struct stored under it, and its
			// value is read back with getSerializable and a cast.
			if (b.containsKey(NOT_NETWORK)) {
				doNotNetWorkService();
			} else if (b.containsKey("OrderListQueryBak")) {
				doOrderListQueryBak((OrderListQueryBak) b.getSerializable("OrderListQueryBak"));
			} else if (b.containsKey("UserServiceBak")) {
				doUserServiceBak((UserServiceBak) b.getSerializable("UserServiceBak"));
			} else if (b.containsKey("JsonStruct")) {
				doJsonStruct((JsonStruct) b.getSerializable("JsonStruct"));
			} else if (b.containsKey("ConsigneeRegisteredData")) {
				doConsigneeRegisteredData((ConsigneeRegisteredData) b.getSerializable("ConsigneeRegisteredData"));
			} else if (b.containsKey("OrderDetaiInfo")) {
				doOrderDetaiInfo((OrderDetaiInfo) b.getSerializable("OrderDetaiInfo"));
			} else if (b.containsKey("GoodsListDetail")) {
				doGoodsListDetail((GoodsListDetail) b.getSerializable("GoodsListDetail"));
			} else if (b.containsKey("OrderTrackBak")) {
				doOrderTrackBak((OrderTrackBak) b.getSerializable("OrderTrackBak"));
			} else if (b.containsKey("OrderNodeTrackBak")) {
				doOrderNodeTrackBak((OrderNodeTrackBak) b.getSerializable("OrderNodeTrackBak"));
			} else if (b.containsKey("ServerResultBak")) {
				doServerResultBak((ServerResultBak) b.getSerializable("ServerResultBak"));
			}
		}
	};

	/**
	 * Starts false, so broadcasts that arrive between onCreate and the first onResume are still
	 * delivered.
	 */
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. This call is paired
		// with the unregister in onDestroy.
		registerReceiver(receiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		front = this;
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * The default hooks are empty. A subclass overrides only the replies it uses, and any other
	 * struct is ignored.
	 */
	protected void doOrderListQueryBak(OrderListQueryBak orderListQueryBak) {
	}

	protected void doUserServiceBak(UserServiceBak userServiceBak) {
	}

	protected void doJsonStruct(JsonStruct jsonStruct) {
	}

	protected void doConsigneeRegisteredData(ConsigneeRegisteredData consigneeRegisteredData) {
	}

	protected void doOrderDetaiInfo(OrderDetaiInfo orderDetaiInfo) {
	}

	protected void doGoodsListDetail(GoodsListDetail goodsListDetail) {
	}

	protected void doOrderTrackBak(OrderTrackBak orderTrackBak) {
	}

	protected void doOrderNodeTrackBak(OrderNodeTrackBak orderNodeTrackBak) {
	}

	protected void doServerResultBak(ServerResultBak serverResultBak) {
	}

	/** 连不上服务器 */
	protected void doNotNetWorkService() {
	}
}
