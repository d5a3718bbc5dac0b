/*
 * Drives the login screen and the launch path through AppHost, built inside each test and closed
 * after each one by close(). The login helper fills both fields, taps the button and reads the
 * toast the click causes. The first test goes through the empty-phone, short-phone, empty-password
 * and wrong-password messages, then logs in with remember-password ticked and reopens the screen
 * to check the stored values. The splash tests save an account through DataShared before launch
 * and expect HomeActivity, or LoginActivity when the password is wrong or the flag passed to
 * AppHost is false.
 */
package com.sydatro.consignee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sydatro.consignee.activity.GuideActivity;
import com.sydatro.consignee.activity.HomeActivity;
import com.sydatro.consignee.activity.LoginActivity;
import com.sydatro.consignee.entity.Account;
import com.sydatro.utils.DataShared;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Assigned inside each test, because the AppHost flag differs between tests.
	 */
	private AppHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	/** types into the login screen and taps 登录, then runs until a toast shows */
	private String login(String phone, String password) throws Exception {
		LoginActivity login = (LoginActivity) host.front();
		((EditText) login.findViewById(R.id.etxt_phoneNo)).setText(phone);
		((EditText) login.findViewById(R.id.etxt_passWord)).setText(password);
		// Reset before the click so that the wait below stops on this click's toast and not on one
		// left from an earlier call.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		host.run(5000, () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginChecksFieldsThenLogsInAndRemembersTheAccount() throws Exception {
		host = new AppHost(true);
		host.start(new Intent(host.app, LoginActivity.class));
		assertEquals("手机号不能为空", login("", "123456"));
		// Ten digits, one short of the eleven that the message asks for.
		assertEquals("请输入11位手机号", login("1380000000", "123456"));
		assertEquals("密码不能为空", login("13800000001", ""));
		assertEquals("账号或者密码不正确", login("13800000001", "000000"));
		((CheckBox) host.front().findViewById(R.id.chk_savePwd)).setChecked(true);
		assertEquals("登录成功", login("13800000001", "123456"));
		host.await(HomeActivity.class);

		// Started after HomeActivity was reached, so the values its fields show were kept by the
		// app at login.
		LoginActivity again = host.start(new Intent(host.app, LoginActivity.class));
		assertEquals("13800000001", ((TextView) again.findViewById(R.id.etxt_phoneNo)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.etxt_passWord)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chk_savePwd)).isChecked());
	}

	/**
	 * savePwd is set on the saved account, and serve is passed to AppHost unchanged as its flag.
	 */
	private void splash(String password, boolean serve) throws Exception {
		host = new AppHost(serve);
		Account account = new Account();
		account.setDriverTel("13800000001");
		account.setPassWord(password);
		account.setSavePwd(true);
		DataShared.setSharedPreferences(host.app, account);
		assertTrue(host.launch() instanceof GuideActivity);
	}

	@Test
	public void splashLogsInWithTheSavedAccount() throws Exception {
		splash("123456", true);
		host.await(HomeActivity.class);
	}

	@Test
	public void splashWithAWrongSavedPasswordShowsLogin() throws Exception {
		splash("000000", true);
		host.await(LoginActivity.class);
	}

	@Test
	public void splashWithTheServerStoppedShowsLogin() throws Exception {
		splash("123456", false);
		host.await(LoginActivity.class);
		// With the flag false, the saved login is expected to end on the network-error toast.
		assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
	}
}
