/*
 * Binds a list of order query results to order rows and wires each row's buttons. The list and the
 * phone number come through notifyItemChanged, which also refreshes the list view; until then the
 * adapter shows no rows. getView reuses recycled rows through ViewHolder and writes the status
 * label, cargo totals and time window. It then attaches new click listeners that capture the
 * current order: one opens the tracking screen, one the receipt confirmation, and the status label
 * opens the anomaly screen for abnormal orders. The same phone number is passed to every screen
 * opened.
 */
package com.sydatro.consignee.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydatro.consignee.R;
import com.sydatro.consignee.activity.AnomalyInfoActivity;
import com.sydatro.consignee.activity.ConfirmationGoodsActivity;
import com.sydatro.consignee.activity.OrderTrackQueryActivity;
import com.sydatro.consignee.struct.receive.OrderListQueryBak;
import com.sydatro.utils.TimeUtils;
import com.sydatro.utils.TypeConverter;
import com.sydatro.utils.ViewHelper;

import java.util.List;

public class BeingOrderAdapter extends BaseAdapter {
	
	/**
	 * Null until notifyItemChanged is called; getCount reports zero in that case, so getItem is
	 * not reached.
	 */
	private List<OrderListQueryBak> list;
	
	private Context context;
	private String phoneNo;
	private LayoutInflater mInflater;
	
	/**
	 * With this constructor phoneNo stays null until the two-argument notifyItemChanged sets it,
	 * and the screens opened from rows receive that null.
	 */
	public BeingOrderAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public BeingOrderAdapter(Context context , String phoneNo) {
		this.context = context;
		this.phoneNo = phoneNo;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the whole list rather than merging it, then asks the list view to rebind every
	 * visible row.
	 */
	public void notifyItemChanged(List<OrderListQueryBak> list , String phoneNo) {
		this.list = list;
		this.phoneNo = phoneNo;
		notifyDataSetChanged();
	}
	public void notifyItemChanged(List<OrderListQueryBak> list) {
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
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// New rows are inflated once and their child views cached in the tag; recycled rows skip
		// the findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_order_list, null);
			mHolder = new ViewHolder();
			mHolder.txt_ordCode = (TextView) convertView.findViewById(R.id.order_list_ordcode);
			mHolder.txt_ordStatus = (TextView) convertView.findViewById(R.id.order_list_ordstatus);
			mHolder.txt_sendCompany = (TextView) convertView.findViewById(R.id.order_list_custname);
			mHolder.txt_totalPiece = (TextView) convertView.findViewById(R.id.order_list_totalpiece);
			mHolder.txt_weight = (TextView) convertView.findViewById(R.id.order_list_weight);
			mHolder.txt_volume = (TextView) convertView.findViewById(R.id.order_list_volume);
			mHolder.txt_rec_time = (TextView) convertView.findViewById(R.id.order_list_time);
			mHolder.tex_two_dimension_code = (TextView) convertView.findViewById(R.id.order_list_two_dimension_code);
			mHolder.txt_nodeinfo = (TextView) convertView.findViewById(R.id.order_list_nodeinfo);
			mHolder.txt_sign_for = (TextView) convertView.findViewById(R.id.order_list_sign_for);
			// After tagging, descendant focus is blocked so the clickable child TextViews do not
			// take focus from the row in the list.
			convertView.setTag(mHolder);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		final OrderListQueryBak orderListQueryBak = (OrderListQueryBak) getItem(position);
		mHolder.txt_ordCode.setText(orderListQueryBak.getOrdCode());
		
		// Normal orders show their ordStatus text in blue on a transparent background, for example
		// ordStatus 2 gives "已提货". Abnormal orders show the anomaly kind in white on a red
		// drawable instead. Both branches set colour and background because a recycled row may
		// still carry the other style.
		if(orderListQueryBak.getIsAbnormal() == 0){
			switch (orderListQueryBak.getOrdStatus()) {
			case 1:
				mHolder.txt_ordStatus.setText("未提货");
				break;
			case 2:
				mHolder.txt_ordStatus.setText("已提货");
				break;
			case 3:
				mHolder.txt_ordStatus.setText("已送到");
				break;
			case 4:
				mHolder.txt_ordStatus.setText("回单");
				break;
			case 99:
				mHolder.txt_ordStatus.setText("作废");
				break;
			}
			mHolder.txt_ordStatus.setTextColor(0xff4973C4);
			mHolder.txt_ordStatus.setBackgroundColor(0x00ffffff);
		}else {
			switch (orderListQueryBak.getIsAbnormal()) {
			case 0:
				mHolder.txt_ordStatus.setText("无异常");
				break;
			case 1:
				mHolder.txt_ordStatus.setText("提货异常");
				break;
			case 2:
				mHolder.txt_ordStatus.setText("送达异常");
				break;
			case 3:
				mHolder.txt_ordStatus.setText("在途异常");
				break;
			}
			mHolder.txt_ordStatus.setTextColor(0xffffffff);
			mHolder.txt_ordStatus.setBackgroundResource(R.drawable.item_button_arc_red);
		}
		
		mHolder.txt_sendCompany.setText(orderListQueryBak.getSendCompany());
		mHolder.txt_totalPiece.setText(orderListQueryBak.getTotalPiece() + "件");
		// Weight and volume are formatted to two decimals before the unit is appended.
		mHolder.txt_weight.setText(TypeConverter.floatScaleDecimaltoString(orderListQueryBak.getWeight(), 2) + "kg");
		mHolder.txt_volume.setText(TypeConverter.floatScaleDecimaltoString(orderListQueryBak.getVolume(), 2) + "m³");
		// The start and end of the receiving window are combined into one display string.
		String time = TimeUtils.getOrderTimeFormatting(orderListQueryBak.getRec_starttime_time(), orderListQueryBak.getRec_endtime_time());
		mHolder.txt_rec_time.setText(time);
		
		// send status 9 and 11 mean the order is already signed for
		if (orderListQueryBak.getOrderSendStatus() == 9 || orderListQueryBak.getOrderSendStatus() == 11) {
			mHolder.txt_sign_for.setText("已签收");
		} else {
			mHolder.txt_sign_for.setText("确认收货");
		}
		
		/**
		 * 二维码
		 */
		mHolder.tex_two_dimension_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only shows a placeholder toast.
				ViewHelper.showToast(context, "二维码");
			}
		});
		
		/**
		 * 物流跟踪
		 */
		mHolder.txt_nodeinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each getView call attaches fresh listeners bound to this position's order, so a
				// recycled row never acts on the order it showed before.
				Intent intent = new Intent();
				intent.setClass(context, OrderTrackQueryActivity.class);
				intent.putExtra("phoneNo", phoneNo);
				intent.putExtra("ordCode", orderListQueryBak.getOrdCode());
				intent.putExtra("ordIdSeq", orderListQueryBak.getOrdIdSeq());
				intent.putExtra("sendCompany", orderListQueryBak.getSendCompany());
				// The context must be an Activity, because it is cast to one to run the slide-in
				// animation.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		/**
		 * 确认收货
		 */
		mHolder.txt_sign_for.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trace: send status 4 with ordStatus 1 stops with the not-dispatched toast. Send
				// status 4 with ordStatus 2 opens the confirmation screen. Send status 9 or 11
				// does nothing, matching the "已签收" label. Any other pair also opens the
				// confirmation screen.
				if ((orderListQueryBak.getOrderSendStatus() == 1 || orderListQueryBak.getOrderSendStatus() == 2 || orderListQueryBak.getOrderSendStatus() == 4 || orderListQueryBak.getOrderSendStatus() == 5 || orderListQueryBak.getOrderSendStatus() == 6)
						&& orderListQueryBak.getOrdStatus() == 1) {
					ViewHelper.showToast(context, "订单未调度，不能进行签收");
				} else
					if (orderListQueryBak.getOrderSendStatus() == 9 || orderListQueryBak.getOrderSendStatus() == 11){
				} else {
					Intent intent = new Intent();
					intent.setClass(context, ConfirmationGoodsActivity.class);
					intent.putExtra("phoneNo", phoneNo);
					intent.putExtra("ordIdSeq", orderListQueryBak.getOrdIdSeq());
					intent.putExtra("originalIdSeq", orderListQueryBak.getOriginalIdSeq());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				
			}
		});
		
		/**
		 * 异常条目按钮
		 */
		mHolder.txt_ordStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only abnormal orders react; a tap on a normal order's status label does nothing.
				if (orderListQueryBak.getIsAbnormal() != 0) {
					Intent intent = new Intent();
					intent.setClass(context, AnomalyInfoActivity.class);
					intent.putExtra("phoneNo", phoneNo);
					intent.putExtra("ordIdSeq", orderListQueryBak.getOrdIdSeq());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else {
					
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches one row's child views; being static, it holds no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView txt_ordCode;
		TextView txt_ordStatus;
		TextView txt_sendCompany;
		TextView txt_totalPiece;
		TextView txt_weight;
		TextView txt_volume;
		TextView txt_rec_time;
		TextView tex_two_dimension_code;
		TextView txt_nodeinfo;
		TextView txt_sign_for;
	}
}
