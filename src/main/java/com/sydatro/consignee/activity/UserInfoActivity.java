/*
 * Shows and edits the signed-in consignee's name and remark. On creation it reads the phone number
 * from shared preferences and sends a profile query over the TCP task. The reply arrives through
 * doConsigneeRegisteredData, which fills the two fields. The submit button's text doubles as the
 * mode flag: "提交" sends an update built from the fields, "编辑" unlocks them, and a successful reply
 * of type -40 in doUserServiceBak locks them again. The last request sent is kept in buffer so the
 * handler can resend it on message 402.
 */
package com.sydatro.consignee.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.entity.Account;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.QueryConsigneeData;
import com.sydatro.consignee.struct.receive.UserServiceBak;
import com.sydatro.consignee.struct.send.ConsigneeRegisteredData;
import com.sydatro.utils.DataShared;
import com.sydatro.utils.ViewHelper;
import com.sydatro.view.SpaceLimitEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

/**
 * Mine-个人信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context = this;
	
	/**
	 * Stays empty if reading the account fails, and the query in init is then still sent with the
	 * empty number.
	 */
	private String phoneNo = "";
	/**
	 * Bytes of the most recent request; each send overwrites it, so a 402 retry repeats the latest
	 * one.
	 */
	private byte[] buffer = null;
	
	// ***************** ========= VIEW =========== *****************
	private SpaceLimitEditText etxt_name;
	private SpaceLimitEditText etxt_remark;
	private TextView btn_submits;
	private TextView txt_phoneNo;
	   
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 402:
				// resend the last request once the connection is back
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs one second after the 402 and reads buffer at that moment, so a
						// request stored in the meantime is the one resent.
						TCPMessagingTask task = TCPMessagingTask.getInstance();
						if (task != null) {
							try {
								// Buffer is null only until init has built the first query.
								if (buffer!=null) {
									task.write(buffer);
								}
							} catch (IOException e) {
								e.printStackTrace();
								ViewHelper.showToast(context, "网络异常，请检查网络");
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		
		// init must come first because it assigns the view fields that setAlterStyle reads.
		init(this);
		setAlterStyle();
		// Binds the @OnClick annotation on onClick to the back and submit buttons.
		ViewUtils.inject(this);
	}
	
	/**
	 * Picks the mode from the name field: an empty name gives the editable "提交" state, otherwise
	 * the locked "编辑" state. It runs from onCreate before any reply can fill the fields, so the
	 * screen opens editable.
	 */
	private void setAlterStyle() {
		if(etxt_name.getText().equals(null) || etxt_name.getText().toString().equals("")){
			btn_submits.setText("提交");
			etxt_name.setBackgroundResource(R.drawable.btn_1_corners);
			etxt_remark.setBackgroundResource(R.drawable.btn_1_corners);
			etxt_name.setEnabled(true);
			etxt_remark.setEnabled(true);
		}else {
			btn_submits.setText("编辑");
			etxt_name.setBackgroundResource(R.drawable.btn_2_corners);
			etxt_remark.setBackgroundResource(R.drawable.btn_2_corners);
			etxt_name.setEnabled(false);
			// The remark is locked only when it has text, so an empty remark stays editable.
			if(etxt_remark.getText().equals(null) || etxt_remark.getText().toString().equals("")){
			}else {				
				etxt_remark.setEnabled(false);
			}
		}
	}
	
	/**
	 * <pre>
	 * 1：初始化界面内容
	 * 2：给标题赋值
	 * </pre>
	 *
	 */
	private void init(final Activity activity) {
		ViewHelper.setTitle(activity, "个人资料");
		
		try {
			// Any failure here, including a missing account, is only logged and leaves phoneNo
			// empty.
			Account account = (Account) DataShared.getSharedPreferences(activity);
			phoneNo = account.getDriverTel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		QueryConsigneeData consigneeData = new QueryConsigneeData(phoneNo);
		buffer = consigneeData.writeObject();
		// mHandler goes along with the request; the only message it handles, 402, resends buffer.
		TCPMessagingTask.sendMessage(buffer, activity, mHandler);
		
		
		etxt_name = (SpaceLimitEditText) findViewById(R.id.etxt_name);
		etxt_remark = (SpaceLimitEditText) findViewById(R.id.etxt_remark);
		btn_submits = (TextView) findViewById(R.id.btn_submits);
		txt_phoneNo = (TextView) findViewById(R.id.txt_phoneNo);
		txt_phoneNo.setText(phoneNo);
	}
	
	@Override
	@OnClick({ R.id.btn_left_back , R.id.btn_submits})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.btn_submits:
			// The button's label is the only record of the mode, so changing these strings changes
			// the logic.
			if(btn_submits.getText().equals("提交")){	//如果显示的是提交
				etxt_name.setEnabled(true);
				etxt_remark.setEnabled(true);
				
				// Appending an empty string turns the Editable into a String for the emptiness
				// check and the request.
				String drvName = etxt_name.getText() + "";
				String remark = etxt_remark.getText() + "";
				if(drvName.equals("")){
					ViewHelper.showToast(context, "请填写姓名");
				}else {					
					ConsigneeRegisteredData userRegisteredData = new ConsigneeRegisteredData(drvName, phoneNo, remark);
					// Replaces the query in buffer, so a later 402 resends this update rather than
					// the profile query.
					buffer = userRegisteredData.writeObject();
					
					TCPMessagingTask.sendMessage(buffer, context, mHandler);
				}
			}else if (btn_submits.getText().equals("编辑")) {	//如果显示的是编辑
				btn_submits.setText("提交");
				etxt_name.setBackgroundResource(R.drawable.btn_1_corners);
				etxt_remark.setBackgroundResource(R.drawable.btn_1_corners);
				etxt_name.setEnabled(true);
				etxt_remark.setEnabled(true);
			}else {
			}
			break;
		}
	}
	
	@Override
	protected void doConsigneeRegisteredData(
			com.sydatro.consignee.struct.receive.ConsigneeRegisteredData consigneeRegisteredData) {
		super.doConsigneeRegisteredData(consigneeRegisteredData);
		// Only fills the fields and leaves the button label as it is, so after the first query the
		// button still reads "提交".
		if(consigneeRegisteredData != null){
			etxt_name.setText(consigneeRegisteredData.getConsigneeName());
			etxt_remark.setText(consigneeRegisteredData.getRemark());
		}
	}
	
	@Override
	protected void doUserServiceBak(UserServiceBak userServiceBak) {
		super.doUserServiceBak(userServiceBak);
		if(userServiceBak != null){
			// Only replies of type -40 are handled here; result 1 shows the success toast and
			// locks the fields, and any other result shows the failure toast.
			if(userServiceBak.getMsgType() == -40){
				if(userServiceBak.getResult() == 1){
					ViewHelper.showToast(context, "修改成功");
					btn_submits.setText("编辑");
					etxt_name.setBackgroundResource(R.drawable.btn_2_corners);
					etxt_remark.setBackgroundResource(R.drawable.btn_2_corners);
					etxt_name.setEnabled(false);
					
					if(etxt_remark.getText().equals(null) || etxt_remark.getText().toString().equals("")){
					}else {				
						etxt_remark.setEnabled(false);
					}
				}else {
					ViewHelper.showToast(context, "修改失败");
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按返回键以动画退出
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Uses the same exit animation as the back button in onClick; repeat events from a
			// held key are ignored.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
