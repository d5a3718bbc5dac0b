/*
 * Draws an order's GPS track on a map view. setReceive stores the phone number and order sequence
 * and immediately sends an OrderTrackQuery over the shared TCP task. If that write fails, it uses
 * the same 402 broadcast and single one-second resend as the node list fragment. The reply list
 * arrives through getReceive, which centres the map on the first point, marks the start and the
 * last point, and joins all points with a polyline. The fragment forwards its resume, pause and
 * destroy calls to the map view.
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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.sydatro.consignee.R;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.OrderTrackBak;
import com.sydatro.consignee.struct.send.OrderTrackQuery;
import com.sydatro.utils.ViewHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OrderTrackBakFragment extends Fragment {
	
	private Context context;
	private String phoneNo = "";
	/**
	 * Last serialized query, written again by the handler's delayed resend.
	 */
	private byte[] buffer = null;
	
	private long ordIdSeq;
	private MapView mMapView = null;// 地图
	private BaiduMap mBaiduMap = null;
	
	private List<LatLng> points;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_order_track_bak, null);
		mMapView = (MapView)layout.findViewById(R.id.map);
        // mBaiduMap is set only here, so getReceive must not run before onCreateView.
        mBaiduMap = mMapView.getMap();
		init(layout);
		
		return layout;
	}
	
	private void init(View layout){

		
	}
	
	private void notifyDataRefresh(){
		// Built fresh from the current phoneNo and ordIdSeq on each call, replacing the stored
		// buffer.
		OrderTrackQuery query = new OrderTrackQuery((byte)1,phoneNo,ordIdSeq);
		TCPMessagingTask task = TCPMessagingTask.getInstance();
		this.buffer = query.writeObject();
		// The failure paths below use the context from onAttach, so this needs the fragment
		// already attached.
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
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	/**
	 * Turns track records into map points in list order and draws them; an empty list draws
	 * nothing. Any exception, including one from a null list, is printed, and drawing stops where
	 * it failed. Earlier overlays are not removed, so repeated calls layer a new track over the
	 * old one.
	 */
	public void getReceive(List<OrderTrackBak> orderTracList) {
		try {
			if(orderTracList.size()>0){
				points = new ArrayList<LatLng>();
			    for (int i = 0; i < orderTracList.size(); i++) {
			    	LatLng latLng = new LatLng(orderTracList.get(i).getGpsLat(),orderTracList.get(i).getGpsLon());
			    	points.add(latLng);
				}
			    
			    // This zoom of 17 is replaced at once by a status with zoom 18 aimed at the first
			    // point, so the map ends up centred on the first record at level 18.
			    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
				mBaiduMap.setMapStatus(msu);
				
				mMapView.showZoomControls(true);
				
				MapStatus mMapStatus = new MapStatus.Builder()
		            .target(points.get(0))
		            .zoom(18)
		            .build();
		        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		        mBaiduMap.setMapStatus(mMapStatusUpdate);
			    
		        BitmapDescriptor bdA_start = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_nav_start);// 显示的图标
		        BitmapDescriptor bdA_waypoint = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_nav_waypoint);// 显示的图标
				BitmapDescriptor bdA_end = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_nav_end);// 显示的图标
				
				
				// Only the first and the last point get markers; points in between appear only
				// along the polyline. With a single record the i == 0 branch matches, so only the
				// start icon is shown.
				for (int i = 0; i < points.size(); i++) {
					if (i == 0) {
						OverlayOptions firstLocMark = new MarkerOptions()
								.position(points.get(i)).icon(bdA_start)
								.zIndex(12).draggable(true);// 起始点
						mBaiduMap.addOverlay(firstLocMark);
					} else if (i == points.size() - 1) {
						// The last point gets the end icon when its ordStatus is 3 or more, and
						// the waypoint icon otherwise; for example, status 2 shows a waypoint.
						if(orderTracList.get(i).getOrdStatus()>=3){
							OverlayOptions firstLocMark = new MarkerOptions()
									.position(points.get(i)).icon(bdA_end)
									.zIndex(12).draggable(true);// 终点
							mBaiduMap.addOverlay(firstLocMark);
						} else {
							OverlayOptions firstLocMark = new MarkerOptions()
									.position(points.get(i)).icon(bdA_waypoint)
									.zIndex(12).draggable(true);// 途经点
							mBaiduMap.addOverlay(firstLocMark);
						}
						
					}
				}
				
			    // A line needs two points, so a single record draws no polyline. The line has
			    // width 4 and is semi-transparent red (alpha AA).
			    if(orderTracList.size()>1){
			    	OverlayOptions ooPolyline = new PolylineOptions().width(4)
							.color(0xAAFF0000).points(points);
					mBaiduMap.addOverlay(ooPolyline);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the node list fragment's setReceive, this one sends the query right away.
	 */
	public void setReceive(String phoneNo,long ordIdSeq){
		this.phoneNo = phoneNo;
		this.ordIdSeq = ordIdSeq;
		notifyDataRefresh();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// A single resend of the stored buffer 1000 ms later; if it fails again, only a toast
			// is shown.
			case 402:
				postDelayed(new Runnable() {

					@Override
					public void run() {
						TCPMessagingTask task = TCPMessagingTask.getInstance();
						if (task != null) {
							try {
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
