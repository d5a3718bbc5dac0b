/*
 * Main screen, listing orders filtered by a radio group. Picking a radio button sets operateType,
 * replaces list with a new empty one, encodes a page-1 OrderListQuery and sends it through
 * TCPMessagingTask with mHandler. Replies arrive one order at a time through the
 * doOrderListQueryBak override, and a record whose station is a bare line break pushes the
 * gathered list to the adapter. A 402 message resends the last buffer after one second. The
 * adapter is built in init but attached to the list only in onResume, and the back key needs two
 * presses within two seconds to reach the home screen.
 */
package com.sydatro.consignee.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.activity.UserCentreActivity;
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
import java.util.Collections;
import java.util.List;

public class MainActivity extends BaseActivity 
implements View.OnClickListener,AdapterView.OnItemClickListener, 
CustomListView.OnRefreshListener,RadioGroup.OnCheckedChangeListener,CompoundButton.OnCheckedChangeListener{

	private Context context;
	private BeingOrderAdapter adapter;
	private List<OrderListQueryBak> list;
	private CustomListView lvw;
	/**
	 * Set back to 1 on every filter change, and sent as the page of the new query.
	 */
	private int page = 1;
	private String phoneNo = "";
	/**
	 * 1, 2 or 0 according to the chosen radio button; an unknown id keeps the previous value.
	 */
	private int operateType;//操作类型
/**
 * Latest encoded query, kept so the 402 handler can write the same bytes again.
 */
private byte[] buffer = null;
	
	/**
	 * Time of the back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	long mExitTime=0;
	/**
	 * On 402, waits 1000 ms and writes buffer again if it is set; if there is no TCP task or the
	 * write throws, it shows a network-error toast, closes the dialog and stops both list
	 * indicators.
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
						if (mTCPTask == null) {
							ViewHelper.showToast(context, "网络异常，请检查网络");
							ViewHelper.dismissDialog();
							lvw.onLoadMoreComplete();
							lvw.onRefreshComplete();
						} else {
							if(buffer != null){
								try {
									mTCPTask.write(buffer);
								} catch (IOException e) {
									ViewHelper.showToast(context, "网络异常，请检查网络");
									ViewHelper.dismissDialog();
									lvw.onLoadMoreComplete();
									lvw.onRefreshComplete();
								}
							}
						}
					}
				}, 1000);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.main);
		init();
	}
	
	private void init() {
		lvw = (CustomListView) findViewById(R.id.lvw);
		lvw.setEmptyView(findViewById(R.id.default_layout));
		lvw.setOnRefreshListener(this);
		lvw.setOnItemClickListener(this);
		findViewById(R.id.img_setting).setOnClickListener(this);
		((CheckBox)findViewById(R.id.chk_search)).setOnCheckedChangeListener(this);
		((RadioGroup)findViewById(R.id.rdg_layout)).setOnCheckedChangeListener(this);
		try {
			Account account = (Account) DataShared.getSharedPreferences(context);
			// If the account cannot be read, phoneNo stays empty and the adapter and queries get
			// that empty value.
			phoneNo = account.getDriverTel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter keeps the phone number it is given here, so a later change to phoneNo does
		// not reach it.
		adapter = new BeingOrderAdapter(context,phoneNo);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_setting:
			startActivity(new Intent(MainActivity.this, UserCentreActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		default:
			return;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		
		}
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rdo_orderOn:
			operateType = 1;
			break;
		case R.id.rdo_orderAnomaly:
			operateType = 2;
			break;
		case R.id.rdo_orderAll:
			operateType = 0;
			break;
		default:
			break;
		}
		// list is null until the first radio selection; after that, each selection starts a fresh
		// list so rows from the earlier filter are not mixed in.
		if (list != null) {
			list = Collections.emptyList();
			list = null;
		}
		page = 1;
		list = new ArrayList<OrderListQueryBak>();
		// Asks for page 1 with 10 rows, an empty string argument and the chosen operateType.
		OrderListQuery orderListQuery = new OrderListQuery(phoneNo, page, 10, "", operateType);
		buffer = orderListQuery.writeObject();
		TCPMessagingTask.sendMessage(buffer, context, mHandler);
	}
	@Override
	protected void onResume() {
		super.onResume();
		lvw.setAdapter(adapter);
	}
	@Override
	protected void doOrderListQueryBak(OrderListQueryBak bak) {
		super.doOrderListQueryBak(bak);
		if(bak != null){
			// Records with an empty order code are not listed, but they can still carry the end
			// marker checked below.
			if(!bak.getOrdCode().equals("")){
				list.add(bak);
			}
			// Only a station of exactly "\r\n" pushes the gathered list to the adapter; until then
			// records only accumulate.
			if (bak.getStation().equals("\r\n")) {
				adapter.notifyItemChanged(list);
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            // Example: the first press at time T toasts and stores T; a press at T+1500 (1500 ≤
            // 2000) opens home, while one at T+2500 toasts again and stores the new time.
            if ((System.currentTimeMillis()-mExitTime) > 2000) {  
                Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();                
                mExitTime = System.currentTimeMillis();   
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                // Opens the home screen with a launcher intent and does not call finish on this
                // activity.
                startActivity(home);
            }            
            // Returning true consumes the back key, so the default handling never runs for it.
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    } 

	/**
	 * Replaces whatever is in frame_layout with the given fragment and commits at once.
	 */
	private void createFragment(Fragment fragment){ 
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_layout, fragment);
		ft.commit();
	}
}
