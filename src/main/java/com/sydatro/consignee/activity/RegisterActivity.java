/*
 * Registration page built as a template. The layout, title and success/failure texts are protected
 * fields read in onCreate and doServerResultBak, and request builds the bytes to send. A subclass
 * can therefore assign the fields in an instance initializer and override request to reuse the
 * same submit flow. Submit checks the phone number and password, sends the request with a progress
 * dialog, and closes the page when the result is 1.
 */
package com.sydatro.consignee.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.ServerResultBak;
import com.sydatro.consignee.struct.send.UserRegister;
import com.sydatro.utils.ViewHelper;
import com.sydatro.view.SpaceLimitEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册；找回密码页沿用它，换掉布局、标题、请求与提示
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read in onCreate, so a subclass must assign it before that, for example in an instance
	 * initializer that runs at construction.
	 */
	protected int layout = R.layout.activity_register;
	protected String title = "注册", success = "注册成功", failure = "该手机号已注册";
	private Context context = this;
	/**
	 * Holds the last submitted request so the 402 handler can resend it unchanged.
	 */
	private byte[] buffer;

	@ViewInject(R.id.etxt_phoneNo)
	protected EditText etxt_phoneNo;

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
		setContentView(layout);
		ViewUtils.inject(this);
		ViewHelper.setTitle(this, title);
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
			// The checks short-circuit: the first one that fails stops the rest, and nothing is
			// sent. The phone number must be non-empty and must pass is11NumberView, and the
			// password must be non-empty.
			if (!(ViewHelper.isNullText(etxt_phoneNo, context, "手机号不能为空")
					|| ViewHelper.isNullText(etxt_passWord, context, "密码不能为空")
					|| !ViewHelper.is11NumberView(context, etxt_phoneNo))) {
				ViewHelper.showDialog();
				// Prefixing with "" turns each Editable into a String.
				buffer = request("" + etxt_phoneNo.getText(), "" + etxt_passWord.getText());
				TCPMessagingTask.sendMessage(buffer, context, mHandler);
			}
			break;
		}
	}

	/**
	 * Override point that decides which request the submit button sends.
	 */
	protected byte[] request(String phoneNo, String password) {
		return new UserRegister(phoneNo, password).writeObject();
	}

	@Override
	protected void doServerResultBak(ServerResultBak serverResultBak) {
		// Calls the empty BaseActivity hook first.
		super.doServerResultBak(serverResultBak);
		ViewHelper.dismissDialog();
		if (serverResultBak.getResult() == 1) {
			ViewHelper.showToast(context, success);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			ViewHelper.showToast(context, failure);
		}
	}
}
