/*
 * Starts TCPConnectService, pre-fills the form from the stored Account, and on a valid form
 * broadcasts a LongInfo login request. A reply with message type 0x10 arrives in doUserServiceBak.
 * On success it stores the typed credentials and the save-password choice, the same Account
 * GuideActivity reads for automatic login, then opens HomeActivity. Password retrieval is started
 * for a result that refills the phone number.
 */
package com.sydatro.consignee.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.entity.Account;
import com.sydatro.consignee.service.TCPConnectService;
import com.sydatro.consignee.struct.receive.UserServiceBak;
import com.sydatro.consignee.struct.send.LongInfo;
import com.sydatro.utils.DataShared;
import com.sydatro.utils.ViewHelper;
import com.sydatro.view.SpaceLimitEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Context context = this;

	@ViewInject(R.id.etxt_phoneNo)
	private EditText etxt_phoneNo;

	@ViewInject(R.id.etxt_passWord)
	private SpaceLimitEditText etxt_passWord;

	@ViewInject(R.id.chk_savePwd)
	private CheckBox chk_savePwd;

	@ViewInject(R.id.btn_login)
	private TextView btn_login;

	@ViewInject(R.id.btn_register)
	private TextView btn_register;

	@ViewInject(R.id.btn_losePwd)
	private TextView btn_losePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		init();
		// 忘记密码文字加下划线
		btn_losePwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void init() {
		// 启动TCP服务
		Intent service = new Intent();
		service.setAction("com.sydatro.service.TCPConnectService.Action");
		service.setClass(getApplicationContext(), TCPConnectService.class);
		// The service is started on each creation of this screen, before any login broadcast can
		// be sent.
		startService(service);

		Account account = null;// 登录名和密码
		try {
			account = (Account) DataShared.getSharedPreferences(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the presence of "exit" matters, not its value.
		String exit = getIntent().getStringExtra("exit");

		if (account != null) {
			if (exit == null) {
				boolean savePwd = account.isSavePwd();
				etxt_phoneNo.setText(account.getDriverTel() + "");
				etxt_passWord.setText(savePwd ? account.getPassWord() : "");
				chk_savePwd.setChecked(savePwd);
			} else {
				// With "exit" present, only the phone number is filled, and savePwd is cleared and
				// stored, so GuideActivity's next run skips the automatic login.
				etxt_phoneNo.setText(account.getDriverTel() + "");
				account.setSavePwd(false);
				try {
					DataShared.setSharedPreferences(context, account);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	@OnClick({ R.id.btn_login, R.id.btn_register, R.id.btn_losePwd })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The || chain short-circuits, so checking stops at the first failure: an empty phone,
			// then an empty password, then a phone failing is11NumberView. The request is sent
			// only when all three pass.
			if (!(ViewHelper.isNullText(etxt_phoneNo, context, "手机号不能为空")
					|| ViewHelper.isNullText(etxt_passWord, context, "密码不能为空") || !ViewHelper
						.is11NumberView(context, etxt_phoneNo))) {
				ViewHelper.showDialog();
				String phoneNo = "" + etxt_phoneNo.getText();// 手机号
				String password = "" + etxt_passWord.getText();// 密码

				LongInfo longInfo = new LongInfo(phoneNo, password);
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setAction("com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action");
				intent.setPackage(getPackageName());
				bundle.putSerializable(
						"com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Login", longInfo);
				intent.putExtras(bundle);
				// No navigation happens here; the outcome comes later through doUserServiceBak.
				sendBroadcast(intent);
			}
			break;
		case R.id.btn_register:// 注册
			startActivity(new Intent(this, RegisterActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_losePwd:// 忘记密码
			startActivityForResult(new Intent(this,
					RetrievePasswordActivity.class), 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	/**
	 * 在activity继承BaseActivity后，该方法是用来监听Service发过来的登录信息
	 */
	@Override
	protected void doUserServiceBak(UserServiceBak userServiceBak) {
		super.doUserServiceBak(userServiceBak);
		if (userServiceBak != null
				&& userServiceBak.getMsgType() == (byte) 0x10) {
			// Results outside 0 to 3 match no case and change nothing.
			switch (userServiceBak.getResult()) {
			case 0:// 登录失败——帐号密码不正确
				ViewHelper.dismissDialog();
				ViewHelper.showToast(context, "账号或者密码不正确");
				break;
			case 1:// 登录成功
				ViewHelper.dismissDialog();
				ViewHelper.showToast(context, "登录成功");
				// 保存账号并跳转到主页面
				Account account = new Account();
				// Saves what the fields hold when the reply arrives, not a copy of what was sent.
				account.setDriverTel("" + etxt_phoneNo.getText());
				account.setPassWord("" + etxt_passWord.getText());
				account.setSavePwd(chk_savePwd.isChecked());
				try {
					DataShared.setSharedPreferences(context, account);
				} catch (IOException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(context, HomeActivity.class));
				finish();
				break;
			case 2:// 登录失败
				ViewHelper.dismissDialog();
				break;
			case 3:// 登录失败——手机号或密码为空
				ViewHelper.dismissDialog();
				ViewHelper.showToast(context, "手机号或密码不能为空");
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the retrieval screen started in onClick, and only result code 1
		// is handled; the password is cleared and saving unchecked, so the old password is not
		// reused.
		if (requestCode == 1 && resultCode == 1) {
			String phoneNo = data.getStringExtra("phoneNo");

			etxt_phoneNo.setText(phoneNo);
			etxt_passWord.setText("");

			chk_savePwd.setChecked(false);
		}
	}

	@Override
	protected void doNotNetWorkService() {
		super.doNotNetWorkService();
		// Unlike GuideActivity, this screen stays open after a network failure so the user can
		// retry.
		ViewHelper.dismissDialog();
		ViewHelper.showToast(context, "网络异常，请检查网络");

	}

	/**
	 * 页面退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the user to the launcher instead of finishing this activity.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
