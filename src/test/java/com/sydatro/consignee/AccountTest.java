/*
 * Drives the account screens end to end under Robolectric against the stub server that AppHost
 * runs: editing the profile, logging out, registering and resetting a password. Each test builds a
 * fresh AppHost, either through open (login screen, then one of its buttons) or loggedIn (an
 * Account saved with DataShared before any screen starts). The @After method closes it. Helpers
 * fill the phone and password fields, click, and pump the main looper until a toast appears or a
 * given screen is on top.
 */
package com.sydatro.consignee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sydatro.consignee.activity.HomeActivity;
import com.sydatro.consignee.activity.LoginActivity;
import com.sydatro.consignee.activity.RegisterActivity;
import com.sydatro.consignee.activity.RetrievePasswordActivity;
import com.sydatro.consignee.activity.UserCentreActivity;
import com.sydatro.consignee.activity.UserInfoActivity;
import com.sydatro.consignee.entity.Account;
import com.sydatro.utils.DataShared;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Created per test by open or loggedIn; close runs after every test and uses it, so each test
	 * must call one of them first.
	 */
	private AppHost host;

	@After
	public void close() throws Exception {
		// Dismisses the shared dialog, stops the messaging task and stops the stub server, so the
		// next test starts with a new connection and a fresh copy of the data file.
		host.close();
	}

	private String text(int id) {
		// Reads from whatever activity is on top of the host's stack at call time.
		return ((TextView) host.front().findViewById(id)).getText().toString();
	}

	/** fills the two fields of the front screen, taps the button and runs until a toast shows */
	private String submit(String phone, String password, int button) throws Exception {
		((EditText) host.front().findViewById(R.id.etxt_phoneNo)).setText(phone);
		((EditText) host.front().findViewById(R.id.etxt_passWord)).setText(password);
		// Clearing the last toast lets the wait below tell a new toast from an earlier one.
		ShadowToast.reset();
		host.front().findViewById(button).performClick();
		// The boolean from run is not checked; the caller's assertion on the returned text is the
		// real check.
		host.run(5000, () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** the login screen, then the screen its button opens */
	private void open(int button, Class<? extends Activity> screen) throws Exception {
		// true starts the stub server on a fresh copy of its data file.
		host = new AppHost(true);
		host.start(new Intent(host.app, LoginActivity.class));
		// The click makes the app start the next screen; await pumps the looper until it is on
		// top, or throws after 8 seconds.
		host.front().findViewById(button).performClick();
		host.await(screen);
	}

	private void loggedIn() throws Exception {
		host = new AppHost(true);
		// Stores a remembered account before any screen starts, so the screens find a logged-in
		// user; no activity is started here.
		Account account = new Account();
		account.setDriverTel("13800000001");
		account.setPassWord("123456");
		account.setSavePwd(true);
		DataShared.setSharedPreferences(host.app, account);
	}

	private void openProfile() throws Exception {
		// Assumes the user centre is the front screen.
		host.front().findViewById(R.id.txt_userInfo).performClick();
		host.await(UserInfoActivity.class);
	}

	@Test
	public void profileLoadsEditsAndKeepsTheNewValues() throws Exception {
		loggedIn();
		// Starts directly on the user centre and skips the login screen.
		host.start(new Intent(host.app, UserCentreActivity.class));
		openProfile();
		assertEquals("13800000001", text(R.id.txt_phoneNo));
		// The profile arrives from the server after the screen opens, so the name is polled rather
		// than read once.
		assertTrue(host.run(5000, () -> text(R.id.etxt_name).equals("张三")));
		assertEquals("仓库在二号门", text(R.id.etxt_remark));
		assertEquals("提交", text(R.id.btn_submits));
		assertTrue(host.front().findViewById(R.id.etxt_name).isEnabled());
		((EditText) host.front().findViewById(R.id.etxt_name)).setText("");
		// The toast is checked right after the click with no looper run, so the empty-name check
		// must toast synchronously.
		host.front().findViewById(R.id.btn_submits).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		((EditText) host.front().findViewById(R.id.etxt_name)).setText("王五");
		((EditText) host.front().findViewById(R.id.etxt_remark)).setText("三号门");
		host.front().findViewById(R.id.btn_submits).performClick();
		// A successful save returns the screen to read-only: the button reads 编辑 and the name
		// field is disabled.
		assertTrue(host.run(5000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("编辑", text(R.id.btn_submits));
		assertFalse(host.front().findViewById(R.id.etxt_name).isEnabled());

		// Going back and reopening reloads the profile, so the new values must have been stored by
		// the server, not just kept by the screen.
		host.front().findViewById(R.id.btn_left_back).performClick();
		host.await(UserCentreActivity.class);
		openProfile();
		assertTrue(host.run(5000, () -> text(R.id.etxt_name).equals("王五")));
		assertEquals("三号门", text(R.id.etxt_remark));
	}

	@Test
	public void logoutKeepsThePhoneAndStopsTheAutoLogin() throws Exception {
		loggedIn();
		// Starts on the home screen, so logout is reached through the user-centre icon.
		host.start(new Intent(host.app, HomeActivity.class));
		host.front().findViewById(R.id.img_user_centre).performClick();
		host.await(UserCentreActivity.class);
		host.front().findViewById(R.id.txt_exit).performClick();
		Activity login = host.await(LoginActivity.class);
		// Logout must open login as a new, cleared task; the flags are compared exactly, so any
		// extra flag fails.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getIntent().getFlags());
		assertEquals("13800000001", text(R.id.etxt_phoneNo));
		assertEquals("", text(R.id.etxt_passWord));
		Account account = (Account) DataShared.getSharedPreferences(host.app);
		assertEquals("13800000001", account.getDriverTel());
		// The phone stays saved and prefilled, while the password is blank and remember-password
		// is off.
		assertFalse(account.isSavePwd());

		host.launch();
		// Relaunching through the launcher intent must land on a new login screen instead of
		// logging in automatically; assertNotSame checks that it is a different instance.
		assertNotSame(login, host.await(LoginActivity.class));
	}

	@Test
	public void registerRefusesATakenPhoneThenTheNewAccountLogsIn() throws Exception {
		open(R.id.btn_register, RegisterActivity.class);
		// This number already exists in the stub data, so registration is refused and the register
		// screen stays in front for the next try.
		assertEquals("该手机号已注册", submit("13800000001", "888888", R.id.btn_submit));
		assertEquals("注册成功", submit("13800000009", "888888", R.id.btn_submit));
		// After a successful registration the app returns to login, where the new account must be
		// able to sign in.
		host.await(LoginActivity.class);
		assertEquals("登录成功", submit("13800000009", "888888", R.id.btn_login));
		host.await(HomeActivity.class);
	}

	@Test
	public void retrievePasswordRefusesAnUnknownPhoneThenOnlyTheNewPasswordLogsIn() throws Exception {
		open(R.id.btn_losePwd, RetrievePasswordActivity.class);
		// A number unknown to the stub data is refused.
		assertEquals("该手机号未注册", submit("13800000099", "888888", R.id.btn_submit));
		// The reset toast is not asserted; only the return to login, with the phone prefilled and
		// the password empty, is checked.
		submit("13800000002", "888888", R.id.btn_submit);
		host.await(LoginActivity.class);
		assertEquals("13800000002", text(R.id.etxt_phoneNo));
		assertEquals("", text(R.id.etxt_passWord));
		// Any other password, here 654321, is refused, and only the new 888888 is accepted.
		assertEquals("账号或者密码不正确", submit("13800000002", "654321", R.id.btn_login));
		assertEquals("登录成功", submit("13800000002", "888888", R.id.btn_login));
	}
}
