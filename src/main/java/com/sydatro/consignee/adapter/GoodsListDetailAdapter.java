/*
 * Shows a fixed list of goods details, with each row giving the name, code and piece count. The
 * list is taken once in the constructor and never replaced, and rows are recycled through
 * ViewHolder.
 */
package com.sydatro.consignee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydatro.consignee.R;
import com.sydatro.consignee.struct.receive.GoodsListDetail;

import java.util.List;

public class GoodsListDetailAdapter extends BaseAdapter{
private Context context;
	
	private List<GoodsListDetail> list;
	/**
	 * The list must be non-null, because getCount calls size on it directly.
	 */
	public GoodsListDetailAdapter(Context context,List<GoodsListDetail> list){
		super();
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View view, ViewGroup group) {
		ViewHolder vh;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.layout_goods_list_detail, null);
			vh = new ViewHolder();
			vh.goodsName = (TextView)view.findViewById(R.id.goosd_list_detail_goodsName);
			vh.goodsCode = (TextView)view.findViewById(R.id.goosd_list_detail_goodsCode);
			vh.totalPiece = (TextView)view.findViewById(R.id.goosd_list_detail_totalPiece);
			view.setTag(vh);
		}else {
			vh = (ViewHolder)view.getTag();
		}
		GoodsListDetail goodsListDetail = list.get(position);
		vh.goodsName.setText(goodsListDetail.getGoodsName());
		// Appending an empty string makes the code text before it reaches setText.
		vh.goodsCode.setText(goodsListDetail.getGoodsCode() + "");
		vh.totalPiece.setText(goodsListDetail.getTotalPiece() + "件");
		return view;
	}
	/**
	 * getView assigns only the first three fields; the rest stay null.
	 */
	class ViewHolder{
		TextView goodsName;
		TextView goodsCode;
		TextView totalPiece;
		TextView declarePrice;
		TextView weight;
		TextView volume;
		TextView goodsType;
		TextView station;
		TextView ordIdSeq;
		TextView goodsIdSqe;
		TextView packingType;
	}
}
