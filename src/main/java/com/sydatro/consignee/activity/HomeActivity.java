/*
 * Hosts four order-list fragments behind a radio group, plus a collapsible order search box.
 * Checking a tab replaces the container fragment and moves the underline. A search builds an
 * OrderListQuery from the stored phone number, the typed order code and the checked tab, then
 * sends its bytes through TCPMessagingTask; those bytes are kept in buffer for the delayed resend
 * on message 402. Order replies accumulate in list and are handed to the checked tab's fragment
 * when a terminating reply arrives, while JSON replies go to the fourth tab. On restart the list
 * is replaced and the checked fragment is asked to refresh.
 */
package com.sydatro.consignee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydatro.callback.BaseActivity;
import com.sydatro.callback.OnDataEmptyListener;
import com.sydatro.consignee.R;
import com.sydatro.consignee.entity.Account;
import com.sydatro.consignee.fragment.AbnormalOrderFragment;
import com.sydatro.consignee.fragment.AllOrderFragment;
import com.sydatro.consignee.fragment.BeingOrderFragment;
import com.sydatro.consignee.fragment.WorkOrderFragment;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.JsonStruct;
import com.sydatro.consignee.struct.receive.OrderListQueryBak;
import com.sydatro.consignee.struct.send.OrderListQuery;
import com.sydatro.utils.DataShared;
import com.sydatro.utils.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 * 
 */
public class HomeActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, OnDataEmptyListener,
		View.OnClickListener {

	private Context context = this;
	
	private AbnormalOrderFragment abnormalOrderFragment;// 异常单
	private AllOrderFragment allOrderFragment;// 全部单
	private BeingOrderFragment beingOrderFragment;// 在途单
	private WorkOrderFragment workOrderFragment;// 工作单

	private RadioGroup radioGroup;
	private RadioButton radiobutton_one, radiobutton_two, radiobutton_three,
			radiobutton_four;
	private View radiobutton_line_one, radiobutton_line_two,
			radiobutton_line_three, radiobutton_line_four;

	private RelativeLayout rl_popwindow;
	private EditText edt_popView;
	private ImageView popw_search;
	private TextView txt_PopWindow;

	private Account account;
	private String phoneNo = "";
	private String ordCode;// 订单编号
	private int operateType;// 订单类型
	/**
	 * Never reassigned in this class, so every query asks for page 1 with rows 10.
	 */
	private int npage = 1;// 当前页码
	private int rows = 10;

	/**
	 * Bytes of the last search query, kept so the 402 handler can write them again; null until the
	 * first search.
	 */
	private byte[] buffer;
	/** 与activity消息管理 **/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Waits one second, then writes the last query bytes straight to the task. A missing
			// task or an IOException shows the network toast, and a null buffer writes nothing.
			case 402:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						TCPMessagingTask task = TCPMessagingTask.getInstance();
						if (task != null) {
							try {
								if (buffer != null) {
									task.write(buffer);
								}
							} catch (IOException e) {
								e.printStackTrace();
								ViewHelper.showToast(context, "网络异常，请检查网络");
							}
						} else {
							ViewHelper.showToast(context, "网络异常，请检查网络");
						}
					};
				}, 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		init();
		ViewUtils.inject(this);
	}

	private void init() {

		// 获得Account
		try {
			// If reading fails or returns null, the exception is caught and phoneNo keeps its
			// empty default, which then goes into every query.
			account = (Account) DataShared.getSharedPreferences(context);
			phoneNo = account.getDriverTel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		radioGroup = (RadioGroup) findViewById(R.id.activity_home_radiogroup);
		radiobutton_one = (RadioButton) findViewById(R.id.activity_home_radiobutton_one);
		radiobutton_two = (RadioButton) findViewById(R.id.activity_home_radiobutton_two);
		radiobutton_three = (RadioButton) findViewById(R.id.activity_home_radiobutton_three);
		radiobutton_four = (RadioButton) findViewById(R.id.activity_home_radiobutton_four);

		radiobutton_line_one = findViewById(R.id.radiobutton_line_one);
		radiobutton_line_two = findViewById(R.id.radiobutton_line_two);
		radiobutton_line_three = findViewById(R.id.radiobutton_line_three);
		radiobutton_line_four = findViewById(R.id.radiobutton_line_four);

		rl_popwindow = (RelativeLayout) findViewById(R.id.rl_popwindow);
		edt_popView = (EditText) findViewById(R.id.popw_edittext);
		popw_search = (ImageView) findViewById(R.id.popw_search);

		txt_PopWindow = (TextView) findViewById(R.id.txt_PopWindow);

		radioGroup.setOnCheckedChangeListener(this);

		// All four fragments are created once and reused by createFragment, so switching tabs
		// swaps the same instances in and out; beingOrderFragment is shown first.
		beingOrderFragment = new BeingOrderFragment();
		abnormalOrderFragment = new AbnormalOrderFragment();
		allOrderFragment = new AllOrderFragment();
		workOrderFragment = new WorkOrderFragment();
		createFragment(beingOrderFragment);
	}

	private void createFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// replace detaches whatever fragment occupies the container, so only one tab's fragment is
		// attached at a time.
		ft.replace(R.id.laout_frameLayout, fragment);
		ft.commit();
	}

	@Override
	protected void doOrderListQueryBak(OrderListQueryBak orderListQueryBak) {
		super.doOrderListQueryBak(orderListQueryBak);
		// Each reply with a non-empty order code is appended to list. A reply whose station is
		// exactly "\r\n" delivers the whole list to the checked tab among the first three.
		// Example: replies A and B, then one with an empty code and station "\r\n", deliver [A,
		// B]; the fourth tab never gets these lists.
		if (orderListQueryBak != null) {
			if (!orderListQueryBak.getOrdCode().equals("")) {
				list.add(orderListQueryBak);
			}
			if (orderListQueryBak.getStation().equals("\r\n")) {
				if (radiobutton_one.isChecked()) {
					beingOrderFragment.getReceive(list);
				}
				if (radiobutton_two.isChecked()) {
					abnormalOrderFragment.getReceive(list);
				}
				if (radiobutton_three.isChecked()) {
					allOrderFragment.getReceive(list);
				}
			}
		}
	}

	@Override
	protected void doJsonStruct(JsonStruct jsonStruct) {
		super.doJsonStruct(jsonStruct);
		// Only type 0xCb is used, and only while tab four is checked; such replies are dropped on
		// other tabs.
		if (jsonStruct != null && jsonStruct.getMsgType() == (byte) 0xCb) {
			if (radiobutton_four.isChecked()) {
				workOrderFragment.getReceive(jsonStruct.getJson());
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch swaps the fragment, shows only the matching underline view, then calls
		// ViewHelper.showDialog; unknown ids do nothing.
		switch (checkedId) {
		case R.id.activity_home_radiobutton_one:
			createFragment(beingOrderFragment);
			radiobutton_line_one.setVisibility(View.VISIBLE);
			radiobutton_line_two.setVisibility(View.INVISIBLE);
			radiobutton_line_three.setVisibility(View.INVISIBLE);
			radiobutton_line_four.setVisibility(View.INVISIBLE);
			ViewHelper.showDialog();
			break;
		case R.id.activity_home_radiobutton_two:
			createFragment(abnormalOrderFragment);
			radiobutton_line_one.setVisibility(View.INVISIBLE);
			radiobutton_line_two.setVisibility(View.VISIBLE);
			radiobutton_line_three.setVisibility(View.INVISIBLE);
			radiobutton_line_four.setVisibility(View.INVISIBLE);
			ViewHelper.showDialog();
			break;
		case R.id.activity_home_radiobutton_three:
			createFragment(allOrderFragment);
			radiobutton_line_one.setVisibility(View.INVISIBLE);
			radiobutton_line_two.setVisibility(View.INVISIBLE);
			radiobutton_line_three.setVisibility(View.VISIBLE);
			radiobutton_line_four.setVisibility(View.INVISIBLE);
			ViewHelper.showDialog();
			break;
		case R.id.activity_home_radiobutton_four:
			createFragment(workOrderFragment);
			radiobutton_line_one.setVisibility(View.INVISIBLE);
			radiobutton_line_two.setVisibility(View.INVISIBLE);
			radiobutton_line_three.setVisibility(View.INVISIBLE);
			radiobutton_line_four.setVisibility(View.VISIBLE);
			ViewHelper.showDialog();
			break;
		default:
			break;
		}
	}

	@Override
	@OnClick({ R.id.img_user_centre, R.id.popw_search, R.id.txt_PopWindow,
			R.id.rl_popwindow })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_user_centre:
			// Collapses an open search box before opening UserCentreActivity, so it is closed on
			// return.
			if (!"搜索".equals(txt_PopWindow.getText())) {
				txt_PopWindow.setText("搜索");
				rl_popwindow.setVisibility(View.GONE);
			}
			startActivity(new Intent(this, UserCentreActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.txt_PopWindow:// 搜索框
			setPopWindow();
			break;
		case R.id.rl_popwindow:
			setPopWindow();
			break;
		case R.id.popw_search:// 搜索图片按钮
			// Toggles the box and clears old results before querying. The type follows the checked
			// tab: 1 for tab one, 2 for tab two, 0 for tab three; with tab four checked,
			// operateType keeps its last value.
			setPopWindow();
			emptyList();
			ordCode = edt_popView.getText().toString();
			if (radiobutton_one.isChecked()) {
				operateType = 1;
			}
			if (radiobutton_two.isChecked()) {
				operateType = 2;
			}
			if (radiobutton_three.isChecked()) {
				operateType = 0;
			}
			OrderListQuery orderListQuery = new OrderListQuery(phoneNo, npage,
					rows, ordCode, operateType);
			buffer = orderListQuery.writeObject();
			// buffer is assigned before sending, so a later 402 message resends this same query.
			TCPMessagingTask.sendMessage(buffer, context, mHandler);
			break;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A non-empty list is replaced by a new empty one rather than cleared, so a list object
		// handed earlier to a fragment is not emptied here.
		if (list.size() >= 1) {
			list = null;
		}
		if (list == null) {
			list = new ArrayList<OrderListQueryBak>();
		}

		// Asks the checked tab to reload: tabs one to three get npage, and tab four uses
		// onRefresh.
		if (radiobutton_one.isChecked()) {
			beingOrderFragment.notifyDataRefresh(npage);
		}
		if (radiobutton_two.isChecked()) {
			abnormalOrderFragment.notifyDataRefresh(npage);
		}
		if (radiobutton_three.isChecked()) {
			allOrderFragment.notifyDataRefresh(npage);
		}
		if (radiobutton_four.isChecked()) {
			workOrderFragment.onRefresh();
		}
	}

	/**
	 * Accumulator for order replies; doOrderListQueryBak fills it, while emptyList and onRestart
	 * reset it.
	 */
	List<OrderListQueryBak> list = new ArrayList<OrderListQueryBak>();

	/**
	 * 清空list
	 */
	@Override
	public void emptyList() {
		// Also serves as the OnDataEmptyListener callback; it clears in place, keeping the same
		// list object.
		if (list.size() >= 1) {
			list.clear();
		}
	}

	/**
	 * 改变搜索框状态
	 */
	private void setPopWindow() {
		// The label text is the state: "搜索" means collapsed, so this branch opens the box and
		// empties the input, and any other label collapses it.
		if ("搜索".equals(txt_PopWindow.getText())) {
			txt_PopWindow.setText("收起");
			rl_popwindow.setVisibility(View.VISIBLE);
			edt_popView.setText("");
		} else {
			txt_PopWindow.setText("搜索");
			rl_popwindow.setVisibility(View.GONE);
		}
	}

	long mExitTime = 0;

	/**
	 * 页面退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Exit needs two presses within 2000 ms. A press at time t shows the toast and stores
			// t; a second press at t+1500 goes to the home screen without finishing. Since
			// mExitTime starts at 0, the first press always shows the toast.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
