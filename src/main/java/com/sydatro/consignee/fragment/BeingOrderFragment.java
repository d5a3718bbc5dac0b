/*
 * Lists orders a page at a time for the stored account's phone number, with pull to refresh and
 * load more, querying over TCP with operate type 1. onAttach sets the context that onCreateView
 * needs for the adapter. init reads the account and sends the page 1 query. Each query's bytes are
 * kept so the handler can send them again one second after a 402 message. getReceive feeds a
 * received page to the adapter and ends the spinners, and a row tap opens the order detail screen.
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

public class BeingOrderFragment extends Fragment implements CustomListView.OnRefreshListener,AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Left empty if init cannot read the account, and then sent empty.
	 */
	private String phoneNo = "";
	
	private CustomListView listView;
	private BeingOrderAdapter adapter;
	private List<OrderListQueryBak> list;
	private Account account;
	private int npage = 1;
	/**
	 * Orders per requested page.
	 */
	private int rows = 10;
	private String ordCode="";
	/**
	 * Sent unchanged in every query from this fragment.
	 */
	private int operateType=1;
	private Context context;
	/**
	 * Last request's bytes, kept for the delayed 402 resend.
	 */
	private byte[] buffer =null;
	private OnDataEmptyListener dataEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_being_order, null);
		list = new ArrayList<OrderListQueryBak>();
		// context is set here because onAttach precedes onCreateView.
		adapter = new BeingOrderAdapter(this.context);
		npage = 1;
		init(view);
		return view;
	}
	private void init(View view){
		try {
			// Any failure, including a missing account, is printed and ignored, so phoneNo stays
			// empty.
			account = (Account) DataShared.getSharedPreferences(context);
			phoneNo=account.getDriverTel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		listView = (CustomListView) view.findViewById(R.id.being_rder_listview);
		listView.setOnRefreshListener(this);
		listView.setEmptyView(view.findViewById(R.id.being_default_layout));
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		// Requests the first page right after the view is set up.
		notifyDataRefresh(npage);
	}
	public void notifyDataRefresh(int npage) {
		// Kept so a failed resend can step the page back.
		this.npage=npage;
		OrderListQuery orderListQuery=new OrderListQuery(phoneNo, npage, rows,ordCode, operateType);
		// Stored first so the 402 handler can resend the same bytes.
		buffer=orderListQuery.writeObject();
		TCPMessagingTask.sendMessage(buffer,context,mHandler);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			// 402: resend the last request after a short delay
			switch (msg.what) { 
			// Only 402 triggers the resend; other codes are ignored.
			case 402: 
				postDelayed(new Runnable() { 
					@Override 
					public void run() { 
						TCPMessagingTask task = TCPMessagingTask.getInstance();
						// With no task or a write error, a toast is shown, the page is rolled back
						// and both spinners stop. The write-error path does not dismiss the
						// dialog.
						if(task!=null){
							try {
								if(buffer!=null)
									task.write(buffer);
							} catch (IOException e) {
								e.printStackTrace();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The adapter index is the list position minus one, so position 2 reads item 1.
			// Exceptions are printed and the tap is ignored.
			OrderListQueryBak orderListQueryBak=(OrderListQueryBak) adapter.getItem(position-1);
			
			Intent intent = new Intent();
			intent.setClass(context, OrderDetaiInfoActivity.class);
			// Passes the order ids, the send status and the phone number to the detail screen.
			intent.putExtra("ordIdSeq", orderListQueryBak.getOrdIdSeq());
			intent.putExtra("phoneNo", phoneNo);
			intent.putExtra("originalIdSeq", orderListQueryBak.getOriginalIdSeq());
			intent.putExtra("orderSendStatus", orderListQueryBak.getOrderSendStatus());
			
			startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		if (list.size() != 0) {
			list.clear();
		}
		// Refresh always starts again from page 1.
		npage = 1;
		notifyDataRefresh(npage);
	}

	@Override
	public void onLoadMore() {
		// Example: page 3 becomes 4, and a failed resend rolls it back to 3.
		npage += 1;
		notifyDataRefresh(npage);
	}
	
	public void getReceive(List<OrderListQueryBak> list){
		
		// The held list is replaced by every reply, including an empty one.
		this.list=list;
		ViewHelper.dismissDialog();
		adapter.notifyItemChanged(list,phoneNo);
		
		// This method answers both refresh and load-more, so both indicators are stopped.
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		// The host activity must implement OnDataEmptyListener or this cast throws
		// ClassCastException. emptyList runs on each attach.
		this.dataEmpty =(OnDataEmptyListener) activity;
		if(dataEmpty!=null)
			dataEmpty.emptyList();
	}
}
