/*
 * Menu page for the user centre. Back closes the page, the profile item opens UserInfoActivity,
 * and exit restarts the app at LoginActivity.
 */
package com.sydatro.consignee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.utils.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 个人中心：个人资料、退出登录
 */
public class UserCentreActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_centre);
		ViewUtils.inject(this);
		ViewHelper.setTitle(this, "个人中心");
	}

	@Override
	@OnClick({ R.id.btn_left_back, R.id.txt_userInfo, R.id.txt_exit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.txt_userInfo:// 个人资料
			startActivity(new Intent(this, UserInfoActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.txt_exit:// 退出登录：清掉任务栈，登录页不再自动填密码
			// NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
			// pressing back after logout cannot return to a logged-in page.
			startActivity(new Intent(this, LoginActivity.class).putExtra("exit", "exit")
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
			break;
		}
	}
}
