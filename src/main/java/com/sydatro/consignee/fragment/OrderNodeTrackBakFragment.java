/*
 * Shows an order's stage history as a list of text lines. The host calls setReceive with the phone
 * number, order sequence, order code and sender. Then onCreateView, which runs after onAttach has
 * supplied the context, builds the list and adapter and sends an OrderNodeTrack query over the
 * shared TCP task straight away. The reply comes back through getReceive, which fills the header
 * views and appends one sentence for each completed stage. If the write cannot happen, a 402
 * broadcast goes out and the handler resends the same stored bytes once, one second later.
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
import android.widget.ListView;
import android.widget.TextView;

import com.sydatro.consignee.R;
import com.sydatro.consignee.adapter.OrderNodeTrackAdapter;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.send.OrderNodeTrack;
import com.sydatro.utils.ViewHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderNodeTrackBakFragment extends Fragment {
	
	private Context context;
	private String phoneNo = "";
	private String ordCode = "";
	private String sendCompany = "";
	/**
	 * Serialized last query, kept so the delayed resend in mHandler writes exactly the same bytes
	 * without rebuilding them.
	 */
	private byte[] buffer = null;
	
	private TextView order_node_ordCode;
	private TextView order_node_client;
	
	private ListView lvw_list;
	private OrderNodeTrackAdapter adapter;
	/**
	 * Created only in onCreateView and never cleared, so each getReceive call appends to whatever
	 * earlier calls added.
	 */
	private List<String> list;
	
	private long ordIdSeq;
	
	private int loseCountTotal;
	private int damagedCountTotal;
	private String goodsName; // 物品名称
	private int consigneeStar; // 收货评价 
	private String remark; // 备注
	
	private JSONObject jsonObject;
	
	private String consigneeTime; // 评价时间 
	
	private String receiptPicDoc; // 回单资料
	private String receiptPicGod; // 回单物品
	private String receiptName; // 回单联系人
	private String receiptAddr; // 收回单地点
	private String receiptRemark; // 收回单审核描述
	private String receiptTime;
	
	private String arrivePicDoc; // 送货资料
	private String arrivePicGod; // 送货物品
	private String arriverName; // 送货联系人
	private String arriverAddr; // 送货地点
	private String arriverRemark; // 送货审核描述
	private String arriverTime;
	
	private String arrInName; // 签到登记联系人
	private String arrInAddr; // 签到登记地点
	private String arrInRemark; // 签到登记备注
	private String arrInTime; // 签到登记时间
	
	private String deliverPicDoc; // 提货资料
	private String deliverPicGod; // 提货物品
	private String deliverNmae; // 提货联系人
	private String deliverAddr; // 提货地点
	private String deliverRemark; // 提货审核描述
	private String deliverTime;
	
	private String dnName; // 提货签到登记联系人
	private String dnAddress; // 提货签到登记地点
	private String dnRemark; // 提货签到登记备注
	private String dnRemarkTime; // 提货签到登记时间
	
	private String acctName; // 运单创建人
	private String createAcctTime; // 运单创建时间
	private String startStation; // 起始地
	private String endStation; // 目的地
	private String ordRemark; // 运单创建备注
	
	private String pictureFile;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_order_node_track_bak, null);
		
		list = new ArrayList<String>();
		// Uses the context stored in onAttach, which runs before onCreateView.
		adapter = new OrderNodeTrackAdapter(context);
		
		init(layout);
		
		return layout;
	}
	
	private void init(View layout){
		order_node_ordCode = (TextView) layout.findViewById(R.id.order_node_ordCode);
		order_node_client = (TextView) layout.findViewById(R.id.order_node_client);
		
		lvw_list = (ListView) layout.findViewById(R.id.order_node_listview);
		lvw_list.setAdapter(adapter);

		// Sends the query as soon as the views exist, so setReceive must already have been called;
		// otherwise the query carries the empty phone number and an ordIdSeq of 0.
		notifyDataRefresh();
	}
	
	private void notifyDataRefresh(){
		OrderNodeTrack query = new OrderNodeTrack(phoneNo,ordIdSeq);
		
		TCPMessagingTask task = TCPMessagingTask.getInstance();
		// The bytes are stored before the write attempt, so the resend can use them even when no
		// task instance exists.
		this.buffer = query.writeObject();
		if (task != null) {
			try {
				task.write(this.buffer);
			} catch (IOException e) {
				e.printStackTrace();
				Intent intent = new Intent();
				intent.setAction("com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action");
				intent.putExtra("MESSAGE_KEY",402);
				context.sendBroadcast(intent);
				mHandler.sendEmptyMessage(402);
			}
		} else {
			Intent intent = new Intent();
			intent.setAction("com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action");
			intent.putExtra("MESSAGE_KEY",402);
			context.sendBroadcast(intent);
			mHandler.sendEmptyMessage(402);
		}
	}
	
	/**
	 * Only stores the query keys and the header text and sends nothing, so it affects the query
	 * only if it runs before the view is created.
	 */
	public void setReceive(String phoneNo,long ordIdSeq,String ordCode,String sendCompany){
		this.sendCompany = sendCompany; 
		this.phoneNo = phoneNo;
		this.ordIdSeq = ordIdSeq;
		this.ordCode = ordCode;
	}
	
	/**
	 * Parses the reply and turns each filled stage into one line, using the views built in
	 * onCreateView. A stage is included only when its time field is a non-empty string; for
	 * example, consigneeTime "" skips the evaluation line. Lines are added in a fixed order:
	 * evaluation, receipt confirmation, delivery confirmation, delivery sign-in, pickup, pickup
	 * sign-in, and order creation last.
	 */
	public void getReceive(String jsonresult){
		try {
			jsonObject = new JSONObject(jsonresult);
			if(jsonObject != null ){
				order_node_ordCode.setText(ordCode);
				order_node_client.setText(sendCompany);

				// getString throws JSONException when a key is missing. That jumps to the catch,
				// keeps the lines already appended and skips the adapter update below.
				if(!jsonObject.getString("consigneeTime").equals("")){
					consigneeTime = jsonObject.getString("consigneeTime");
					goodsName = jsonObject.getString("goodsName");
					remark = jsonObject.getString("remark");
					String order_comment = goodsName+" 于 "+consigneeTime+" 完成评价！\r\n"+"备注： "+remark;
					list.add(order_comment);
				}
				if(!jsonObject.getString("receiptTime").equals("")){
					receiptName = jsonObject.getString("receiptName");
					receiptTime = jsonObject.getString("receiptTime");
					receiptAddr = jsonObject.getString("receiptAddr");
					receiptRemark = jsonObject.getString("receiptRemark");
					
					String order_receipt = receiptName+" 于 "+receiptTime+" 在 "+receiptAddr+" 完成回单确认\r\n备注："+receiptRemark;
					list.add(order_receipt);
				}
				if(!jsonObject.getString("arriverTime").equals("")){
					arriverName = jsonObject.getString("arriverName");
					arriverTime = jsonObject.getString("arriverTime");
					arriverAddr = jsonObject.getString("arriverAddr");
					arriverRemark = jsonObject.getString("arriverRemark");
					
					String order_delivery_affirm =  arriverName+" 于 "+arriverTime+" 在 "+arriverAddr+" 完成送达确认\r\n备注："+arriverRemark;
					list.add(order_delivery_affirm);
				}
				if(!jsonObject.getString("arrInTime").equals("")){
					arrInName = jsonObject.getString("arrInName");
					arrInTime = jsonObject.getString("arrInTime");
					arrInAddr = jsonObject.getString("arrInAddr");
					arrInRemark = jsonObject.getString("arrInRemark");
					
					String order_delivery =  arrInName+" 于 "+arrInTime+" 在 "+arrInAddr+" 完成送达签到\r\n备注："+arrInRemark;
					list.add(order_delivery);
				}
				if(!jsonObject.getString("deliverTime").equals("")){
					deliverNmae = jsonObject.getString("deliverNmae");
					deliverTime = jsonObject.getString("deliverTime");
					deliverAddr = jsonObject.getString("deliverAddr");
					deliverRemark = jsonObject.getString("deliverRemark");
					
					String order_extract_affirm =  deliverNmae+" 于 "+deliverTime+" 在 "+deliverAddr+" 完成提货\r\n备注："+deliverRemark;
					list.add(order_extract_affirm);
				}
				if(!jsonObject.getString("dnRemarkTime").equals("")){
					dnName = jsonObject.getString("dnName");
					dnRemarkTime = jsonObject.getString("dnRemarkTime");
					dnAddress = jsonObject.getString("dnAddress");
					dnRemark = jsonObject.getString("dnRemark");
					
					String order_extract =  dnName+" 于 "+dnRemarkTime+" 在 "+dnAddress+" 完成提货签到\r\n备注："+dnRemark;
					list.add(order_extract);
				}
				if(!jsonObject.getString("createAcctTime").equals("")){
					acctName = jsonObject.getString("acctName");
					createAcctTime = jsonObject.getString("createAcctTime");
					startStation = jsonObject.getString("startStation");
					endStation = jsonObject.getString("endStation");
					ordRemark = jsonObject.getString("ordRemark");
					
					String order_establish =  acctName+" 于 "+createAcctTime+"创建订单    "+"始发地："+startStation+" 目的地的："+endStation+"\r\n备注："+ordRemark;
					list.add(order_establish);
				}
				// The list is handed to the adapter only when at least one stage was present; with
				// no stages the list view stays as it was.
				if(list.size()>0){
					adapter.notifyItemChanged(list);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity becomes the context for the adapter, the broadcasts and the toasts; every
		// use of context above depends on this having run.
		this.context = activity;
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only 402 is handled: after 1000 ms the stored buffer is written once more. A second
			// failure just shows a network-error toast and schedules nothing further.
			switch (msg.what) {
			case 402:
				postDelayed(new Runnable() {

					@Override
					public void run() {
						TCPMessagingTask task = TCPMessagingTask.getInstance();
						if (task != null) {
							try {
								// Nothing is resent if no query has been built yet.
								if (buffer != null)
									task.write(buffer);
							} catch (IOException e) {
								e.printStackTrace();
								ViewHelper.showToast(context,
										"网络异常，请检查网络");
							}
						} else {
							ViewHelper.showToast(context, "网络异常，请检查网络");
						}
					}
				}, 1000);
				break;
			default:
				break;
			}
		}
	};
}
