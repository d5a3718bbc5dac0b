/*
 * Shows the guide screen, then sends the user either to the login screen or, through an automatic
 * login, to the home screen. onCreate starts a worker thread that waits three seconds and reads
 * the stored Account. If the Account has a saved password, the thread broadcasts a LongInfo login
 * request; otherwise it posts 202 to mHandler, which opens LoginActivity. A 0x10 reply handed to
 * doUserServiceBak then opens HomeActivity on result 1 and LoginActivity on any other result, and
 * doNotNetWorkService also falls back to LoginActivity.
 */
package com.sydatro.consignee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.entity.Account;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.UserServiceBak;
import com.sydatro.consignee.struct.send.LongInfo;
import com.sydatro.utils.DataShared;
import com.sydatro.utils.ViewHelper;

/**
 * 引导页
 * 
 */
public class GuideActivity extends BaseActivity {
	private Context context;
	/** 与activity消息管理 **/
	private Handler mHandler = new Handler() {

		// The Handler takes the looper of the thread that built the activity, so the worker thread
		// can ask for navigation through it instead of starting activities itself; only 202 is
		// acted on.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 202:// 跳转登录界面

				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_guide);

		// The MESSAGE_KEY 6 broadcast goes out only when a TCPMessagingTask instance already
		// exists.
		if (TCPMessagingTask.getInstance() != null) {
			Intent castIntent = new Intent();
			castIntent
					.setAction("com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action");
			castIntent.putExtra("MESSAGE_KEY", 6);
			sendBroadcast(castIntent);
		}

		new Thread() {
			@Override
			public void run() {
				Account account = null;
				try {
					// Any exception while sleeping or reading preferences leaves account null,
					// which routes to the login screen.
					Thread.sleep(3000);
					account = (Account) DataShared
							.getSharedPreferences(context);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (account != null) {
					if (account.isSavePwd()) {
						String phoneNo = account.getDriverTel();
						String password = account.getPassWord();
						LongInfo longInfo = new LongInfo(phoneNo, password);
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						intent.setAction("com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action");
						// This branch posts nothing to mHandler, so the next screen depends
						// entirely on a reply reaching doUserServiceBak.
						intent.setPackage(context.getPackageName());
						bundle.putSerializable(
								"com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Login",
								longInfo);
						intent.putExtras(bundle);
						sendBroadcast(intent);
					} else {
						mHandler.sendEmptyMessage(202);
					}
				} else {
					mHandler.sendEmptyMessage(202);
				}
			};
		}.start();

	}

	/**
	 * 在activity继承BaseActivity后，该方法是用来监听Service发过来的登录信息
	 */
	@Override
	protected void doUserServiceBak(UserServiceBak userServiceBak) {
		super.doUserServiceBak(userServiceBak);
		if (userServiceBak != null
				&& userServiceBak.getMsgType() == (byte) 0x10) {
			switch (userServiceBak.getResult()) {
			case 1:
				Intent intent = new Intent();
				intent.setAction("com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action");
				intent.putExtra("MESSAGE_KEY", 10);
				sendBroadcast(intent);
				startActivity(new Intent(context, HomeActivity.class));
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			case 0:
			case 2:
			case 3:
			// Results 0, 2, 3 and any unlisted value all land here: broadcast key 9, then the
			// login screen.
			default:
				intent = new Intent();
				intent.setAction("com.sydatro.consignee.service.TCPConnectService.TCPConnectReceiver.Action");
				intent.putExtra("MESSAGE_KEY", 9);
				sendBroadcast(intent);
				startActivity(new Intent(context, LoginActivity.class));
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			}
		}
	}

	@Override
	protected void doNotNetWorkService() {
		super.doNotNetWorkService();
		ViewHelper.showToast(context, "网络异常，请检查网络");
		startActivity(new Intent(context, LoginActivity.class));
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
