package com.sydatro.consignee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.ServerResultBak;
import com.sydatro.consignee.struct.send.RetrievePassword;
import com.sydatro.utils.ViewHelper;
import com.sydatro.view.SpaceLimitEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 找回密码：设置新密码
 */
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {
	private Context context = this;
	private byte[] buffer;

	@ViewInject(R.id.etxt_phoneNo)
	private EditText etxt_phoneNo;

	@ViewInject(R.id.etxt_passWord)
	private SpaceLimitEditText etxt_passWord;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 402) {
				TCPMessagingTask.anewSend(buffer, context, this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		ViewUtils.inject(this);
		ViewHelper.setTitle(this, "找回密码");
	}

	@Override
	@OnClick({ R.id.btn_left_back, R.id.btn_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_submit:
			if (!(ViewHelper.isNullText(etxt_phoneNo, context, "手机号不能为空")
					|| ViewHelper.isNullText(etxt_passWord, context, "密码不能为空")
					|| !ViewHelper.is11NumberView(context, etxt_phoneNo))) {
				ViewHelper.showDialog();
				buffer = new RetrievePassword("" + etxt_phoneNo.getText(), "" + etxt_passWord.getText()).writeObject();
				TCPMessagingTask.sendMessage(buffer, context, mHandler);
			}
			break;
		}
	}

	@Override
	protected void doServerResultBak(ServerResultBak serverResultBak) {
		super.doServerResultBak(serverResultBak);
		ViewHelper.dismissDialog();
		if (serverResultBak.getResult() == 1) {
			ViewHelper.showToast(context, "密码已重置");
			setResult(1, new Intent().putExtra("phoneNo", "" + etxt_phoneNo.getText()));
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			ViewHelper.showToast(context, "该手机号未注册");
		}
	}
}
