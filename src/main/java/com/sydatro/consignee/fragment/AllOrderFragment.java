/*
 * Shows a paged, pull-to-refresh order list for the stored account's phone number, fetched over
 * TCP with operate type 0. onAttach supplies the context before onCreateView creates the list and
 * adapter. init then reads the account and requests page 1. The encoded request is kept so the
 * handler can resend it one second after a 402 message. getReceive passes each received page to
 * the adapter and ends the spinners, and a row tap opens the order detail screen.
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
import com.sydatro.consignee.adapter.BeingOrderAdapter;
import com.sydatro.consignee.entity.Account;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.OrderListQueryBak;
import com.sydatro.consignee.struct.send.OrderListQuery;
import com.sydatro.utils.DataShared;
import com.sydatro.utils.ViewHelper;
import com.sydatro.view.CustomListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AllOrderFragment extends Fragment implements CustomListView.OnRefreshListener,AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Stays empty when init cannot read the account, and is then sent empty.
	 */
	private String phoneNo = "";
	
	private CustomListView listView;
	private BeingOrderAdapter adapter;
	private List<OrderListQueryBak> list;
	private Account account;
	private int npage = 1;
	/**
	 * Number of orders requested per page.
	 */
	private int rows = 10;
	private String ordCode="";
	/**
	 * Sent unchanged with every query from this fragment.
	 */
	private int operateType=0;
	private Context context;
	private OnDataEmptyListener dataEmpty;
	/**
	 * Bytes of the latest request, which the 402 handler resends.
	 */
	private byte[] buffer =null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_order, null);
		list = new ArrayList<OrderListQueryBak>();
		npage = 1;
		// Safe to read context here because onAttach has already run.
		adapter = new BeingOrderAdapter(this.context);
		init(view);
		
		return view;
	}
	private void init(View view){
		try {
			// Failures, including a missing account, are printed and swallowed, leaving phoneNo
			// empty.
			account = (Account) DataShared.getSharedPreferences(context);
			phoneNo=account.getDriverTel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		listView = (CustomListView) view.findViewById(R.id.all_rder_listview);
		listView.setOnRefreshListener(this);
		listView.setEmptyView(view.findViewById(R.id.all_default_layout));
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		// The first page is requested as soon as the view exists.
		notifyDataRefresh(npage);
	}
	public void notifyDataRefresh(int npage) {
		// Keeps the page so the resend failure path can roll it back.
		this.npage=npage;
		OrderListQuery orderListQuery=new OrderListQuery(phoneNo, npage, rows,ordCode, operateType);
		// Saved before sending so a 402 resend repeats exactly this request.
		buffer=orderListQuery.writeObject();
		TCPMessagingTask.sendMessage(buffer,context,mHandler);
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			// 402: resend the last request after a short delay
			switch (msg.what) { 
			// Any message code other than 402 does nothing.
			case 402: 
				postDelayed(new Runnable() { 
					@Override 
					public void run() { 
						TCPMessagingTask task = TCPMessagingTask.getInstance();
						// With no task or a failed write, the user sees a toast, the page is
						// rolled back and both spinners stop.
						if(task!=null){
							try {
								if(buffer!=null)
									task.write(buffer);
							} catch (IOException e) {
								e.printStackTrace();
								ViewHelper.dismissDialog();
								ViewHelper.showToast(context, "网络异常，请检查网络");
								if (npage > 1) npage--;// 加载更多失败，退回页码
								listView.onLoadMoreComplete();
								listView.onRefreshComplete();
							}
						}else {
							ViewHelper.showToast(context, "网络异常，请检查网络");
							if (npage > 1) npage--;// 加载更多失败，退回页码
							listView.onLoadMoreComplete();
							listView.onRefreshComplete();
						}
					}
				}, 1000); 
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The list position is one ahead of the adapter index, so position 1 reads item 0.
			// Exceptions are printed and the tap is dropped.
			OrderListQueryBak orderListQueryBak=(OrderListQueryBak) adapter.getItem(position-1);
			
			Intent intent = new Intent();
			intent.setClass(context, OrderDetaiInfoActivity.class);
			intent.putExtra("ordIdSeq", orderListQueryBak.getOrdIdSeq());
			intent.putExtra("phoneNo", phoneNo);
			intent.putExtra("originalIdSeq", orderListQueryBak.getOriginalIdSeq());
			intent.putExtra("orderSendStatus", orderListQueryBak.getOrderSendStatus());
			
			// The detail screen gets the order ids, the send status and the phone number.
			startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onRefresh() {
		if (list.size() != 0) {
			list.clear();
		}
		// A pull always restarts paging at 1.
		npage = 1;
		notifyDataRefresh(npage);
	}

	@Override
	public void onLoadMore() {
		// Example: page 1 becomes 2, and if the resend fails the handler rolls it back to 1.
		npage += 1;
		notifyDataRefresh(npage);
	}
	
	public void getReceive(List<OrderListQueryBak> list){
		// Every reply replaces the held list, even an empty one.
		this.list=list;
		ViewHelper.dismissDialog();
		adapter.notifyItemChanged(list,phoneNo);
		
		// One reply path serves both refresh and load-more, so both indicators are stopped.
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		// Throws ClassCastException unless the host activity implements OnDataEmptyListener.
		// emptyList fires on every attach.
		this.dataEmpty =(OnDataEmptyListener) activity;
		if(dataEmpty!=null)
			dataEmpty.emptyList();
	}
}
