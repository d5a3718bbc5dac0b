/*
 * Lists goods inventory rows for either damaged or lost goods, as chosen by the goodsType fixed in
 * the constructor. The list arrives through notifyItemChanged, which refreshes the view; before
 * that no rows are shown. Each row shows the name, code, total pieces and one count column whose
 * source depends on goodsType.
 */
package com.sydatro.consignee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydatro.consignee.R;
import com.sydatro.consignee.entity.GoodsInventory;

import java.util.List;

public class GoodsShowAdapter extends BaseAdapter {
	
	private List<GoodsInventory> list;
	
	/**
	 * Values for goodsType: GOODS_DAMAGE fills the count column with damaged counts, GOODS_LOSE
	 * with lost counts.
	 */
	public static final int GOODS_DAMAGE = 0 , GOODS_LOSE = 1;
	
	private int goodsType = 0;
	private LayoutInflater mInflater;
	
	public GoodsShowAdapter(Context context , int goodsType) {
		this.goodsType = goodsType;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public void notifyItemChanged(List<GoodsInventory> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods_status_show, null);
			mHolder = new ViewHolder();
			mHolder.txt_goodsName = (TextView) convertView.findViewById(R.id.txt_goodsName);
			mHolder.txt_goodsCode = (TextView) convertView.findViewById(R.id.txt_goodsCode);
			mHolder.txt_totalPiece = (TextView) convertView.findViewById(R.id.txt_totalPiece);
			mHolder.txt_count = (TextView) convertView.findViewById(R.id.txt_count);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		GoodsInventory goodsInventory = (GoodsInventory) getItem(position);
		mHolder.txt_goodsName.setText(goodsInventory.getGoodsName());
		// Appending an empty string makes each value text before it reaches setText.
		mHolder.txt_goodsCode.setText(goodsInventory.getGoodsCode() + "");
		mHolder.txt_totalPiece.setText(goodsInventory.getTotalPiece() + "");
		// Example: an adapter built with GOODS_LOSE skips this branch and shows getLoseCount() in
		// the count column.
		if (goodsType == GOODS_DAMAGE) {
			mHolder.txt_count.setText(goodsInventory.getDamagedCount() + "");
		}
		if (goodsType == GOODS_LOSE) {
			mHolder.txt_count.setText(goodsInventory.getLoseCount() + "");
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView txt_goodsName;
		TextView txt_goodsCode;
		TextView txt_totalPiece;
		TextView txt_count;
	}
}
