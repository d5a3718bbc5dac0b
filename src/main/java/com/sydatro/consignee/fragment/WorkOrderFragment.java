/*
 * Shows a paged list of work orders for the driver phone number read from the saved account. Each
 * request is encoded by WorkOrderListQuery, kept in buffer and sent through TCPMessagingTask with
 * mHandler, so a 402 message can resend the same bytes a second later. Replies come in through
 * getReceive, which appends the parsed entries to list and passes the whole list to the adapter.
 * Pull-to-refresh clears the list and asks for page 1, while load-more asks for the next page.
 * onAttach must run before onCreateView, because the adapter and the account lookup use context.
 */
package com.sydatro.consignee.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sydatro.callback.OnDataEmptyListener;
import com.sydatro.consignee.R;
import com.sydatro.consignee.activity.OrderDetaiInfoActivity;
import com.sydatro.consignee.adapter.WorkOrderAdapter;
import com.sydatro.consignee.entity.Account;
import com.sydatro.consignee.entity.WorkOrderListInfo;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.OrderListQueryBak;
import com.sydatro.consignee.struct.send.WorkOrderListQuery;
import com.sydatro.utils.DataShared;
import com.sydatro.utils.ViewHelper;
import com.sydatro.view.CustomListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderFragment extends Fragment implements CustomListView.OnRefreshListener,
		AdapterView.OnItemClickListener,View.OnClickListener{
	private Context context;
	private WorkOrderAdapter adapter;
	private CustomListView listView;
	private List<WorkOrderListInfo> list;//订单列表
	/**
	 * Stays empty if reading the account fails, and that empty value is then sent in every query.
	 */
	private String phoneNo = "";
	/**
	 * One-based page number of the latest request; a failed resend steps it back.
	 */
	private int npage = 1;
	/**
	 * Page size sent with each query.
	 */
	private int rows = 10;
	/**
	 * Never assigned in this class, so every query carries this empty value.
	 */
	private String workSheetCode = "";
	private OnDataEmptyListener dataEmpty;
	private Account account;
	/**
	 * Encoded form of the latest request, overwritten by each notifyDataRefresh and read by the
	 * 402 resend.
	 */
	private byte[] buffer = null;
	/**
	 * On message 402 it waits 1000 ms and writes the last request in buffer again. If there is no
	 * TCP task or the write fails, it shows a toast, steps a load-more's page back, stops both list
	 * indicators and closes the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 402:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						TCPMessagingTask mTCPTask = TCPMessagingTask.getInstance();
						if (mTCPTask != null) {
							try {
								if (buffer != null) {
									mTCPTask.write(buffer);
								}
							} catch (IOException e) {
								e.printStackTrace();
								ViewHelper.showToast(context,
										"网络异常，请检查网络");
								if (npage > 1) npage--;// 加载更多失败，退回页码
								listView.onLoadMoreComplete();
								listView.onRefreshComplete();
								ViewHelper.dismissDialog();
							}
						} else {
							ViewHelper.showToast(context, "网络异常，请检查网络");
							if (npage > 1) npage--;// 加载更多失败，退回页码
							listView.onLoadMoreComplete();
							listView.onRefreshComplete();
							ViewHelper.dismissDialog();
						}
					}
				}, 1000);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_work_order, null);
		list = new ArrayList<WorkOrderListInfo>();
		adapter = new WorkOrderAdapter(context);
		// Resetting the page here makes a recreated view start again at page 1; init sends that
		// first request.
		npage = 1;
		init(layout);
		return layout;
	}
	
	private void init(View layout) {
		try {
			// Any failure here, including a failed cast or a null account, is printed and leaves
			// phoneNo at its empty default.
			account = (Account) DataShared.getSharedPreferences(context);
			phoneNo = account.getDriverTel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView = (CustomListView) layout.findViewById(R.id.work_order_listview);
		listView.setOnRefreshListener(this);
		// The default layout is shown whenever the adapter has no rows.
		listView.setEmptyView(layout.findViewById(R.id.work_default_layout));
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		notifyDataRefresh(npage);
	}
	
	/**
	 * 刷新函数
	 */
	public void notifyDataRefresh(int npage){
		// Stored so the 402 failure path can step a load-more back by one page.
		this.npage = npage;
		WorkOrderListQuery workOrderListQuery = new WorkOrderListQuery(phoneNo, workSheetCode, npage, rows);
		buffer = workOrderListQuery.writeObject();
		TCPMessagingTask.sendMessage(buffer, context, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The click position is shifted down by one, so list position 1 maps to adapter item
			// 0; any exception from the lookup or the start is printed and the click is ignored.
			OrderListQueryBak bak = (OrderListQueryBak) adapter.getItem(position-1);
			Intent intent = new Intent();
			intent.setClass(context, OrderDetaiInfoActivity.class);
			// These four extras are what the detail activity receives for the chosen entry.
			intent.putExtra("ordIdSeq", bak.getOrdIdSeq());
			intent.putExtra("phoneNo", phoneNo);
			intent.putExtra("originalIdSeq", bak.getOriginalIdSeq());
			intent.putExtra("orderSendStatus", bak.getOrderSendStatus());
		    startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Clearing before the page-1 request makes the reply replace the old rows, because
		// getReceive only appends.
		if(list.size() != 0){
			list.clear();
		}
		npage = 1;
		notifyDataRefresh(npage);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before sending; if the resend fails, the handler lowers it again.
		npage++;
		notifyDataRefresh(npage);
	}
	/**
	 * Entries are appended, so after pages 1 and 2 with 10 rows each, list holds 20 entries.
	 */
	public void getReceive(String json){
		ViewHelper.dismissDialog();
		try {
			
			// A missing key or bad JSON aborts the loop. Items parsed before it stay in list, and
			// are shown with the indicators completed.
			JSONObject reply = new JSONObject(json);
			// The exceptionArray value is read as a string that holds JSON array text, which is
			// then parsed a second time.
			JSONArray exceptionArray = new JSONArray(reply.getString("exceptionArray"));
			for(int i = 0;i < exceptionArray.length();i++){
				JSONObject jsonObject = exceptionArray.getJSONObject(i);
				WorkOrderListInfo workOrderListInfo = new WorkOrderListInfo();
				workOrderListInfo.setRealNum(jsonObject.getInt("realNum"));
				workOrderListInfo.setWorkSheetSeq(jsonObject.getString("workSheetSeq"));
				workOrderListInfo.setWorkSheetCode(jsonObject.getString("workSheetCode"));
				workOrderListInfo.setDriverPhone(jsonObject.getString("driverPhone"));
				workOrderListInfo.setDriverName(jsonObject.getString("driverName"));
				workOrderListInfo.setPlateNo(jsonObject.getString("plateNo"));
				workOrderListInfo.setTotalOrderNumb(jsonObject.getInt("totalOrderNumb"));
				workOrderListInfo.setTotalWeight(jsonObject.getInt("totalWeight"));
				workOrderListInfo.setTotalVolume(jsonObject.getInt("totalVolume"));
				workOrderListInfo.setWorkSheetSatus(jsonObject.getInt("workSheetSatus"));
				list.add(workOrderListInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter gets the whole accumulated list plus the phone number, even when parsing
		// stopped early.
		adapter.notifyItemChanged(list, phoneNo);
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// A host activity that does not implement OnDataEmptyListener makes this cast throw.
		dataEmpty = (OnDataEmptyListener) activity;
		if(dataEmpty != null){
			// The host is told about an empty list on every attach, before any reply arrives.
			dataEmpty.emptyList();
		}
	}
	
}
