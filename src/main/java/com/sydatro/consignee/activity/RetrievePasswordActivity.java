/*
 * Reuses RegisterActivity's submit flow with its own layout, texts and RetrievePassword request.
 * On success it sets result 1 carrying the entered phone number before the parent closes the page.
 */
package com.sydatro.consignee.activity;

import android.content.Intent;

import com.sydatro.consignee.R;
import com.sydatro.consignee.struct.receive.ServerResultBak;
import com.sydatro.consignee.struct.send.RetrievePassword;

/**
 * 找回密码：设置新密码，成功后把手机号交回登录页
 */
public class RetrievePasswordActivity extends RegisterActivity {
	{
		// The instance initializer runs at construction, before the parent's onCreate reads these
		// fields.
		layout = R.layout.activity_retrieve_password;
		title = "找回密码";
		success = "密码已重置";
		failure = "该手机号未注册";
	}

	@Override
	protected byte[] request(String phoneNo, String password) {
		return new RetrievePassword(phoneNo, password).writeObject();
	}

	@Override
	protected void doServerResultBak(ServerResultBak serverResultBak) {
		if (serverResultBak.getResult() == 1) {
			// setResult has to come before super, because super calls finish on success and a
			// result set after finish does not reach the caller.
			setResult(1, new Intent().putExtra("phoneNo", "" + etxt_phoneNo.getText()));
		}
		super.doServerResultBak(serverResultBak);
	}
}
